package com.quavidex.naantelight.entity;

/**
 * One BleManager notification: type is a BleManager.Message ordinal, obj its payload.
 */
public class ObserverEntity {
    public int type;
    public Object obj;
}
