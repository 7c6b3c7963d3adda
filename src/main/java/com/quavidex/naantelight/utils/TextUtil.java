package com.quavidex.naantelight.utils;

/**
 * Hex helpers for the light's colour bytes.
 */
public class TextUtil {
    /**
     * One or two hex digits to a byte, e.g. "a" gives 10 and "ff" gives -1.
     */
    public static byte stringToByte(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }

    public static String IntToHex(int value) {
        return Integer.toHexString(value);
    }

    /**
     * A colour's six digits RRGGBB, alpha dropped.
     */
    public static String Color2String(int color) {
        return String.format("%06X", color & 0xFFFFFF);
    }
}
