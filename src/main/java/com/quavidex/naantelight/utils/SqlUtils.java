/*
 * Queries the device's audio library and appends each music entry to the caller's list as a
 * MusicInfo.
 */
package com.quavidex.naantelight.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.quavidex.naantelight.entity.MusicInfo;

import java.util.ArrayList;

public class SqlUtils {
    /**
     * Adds the phone's music (MediaStore.Audio) to the list, by title.
     */
    public static void search(Context context, ArrayList<MusicInfo> musicInfos) {
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        // IS_MUSIC != 0 keeps only entries flagged as music, and rows come sorted by title.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, MediaStore.Audio.Media.TITLE);
        // With no cursor the list is left unchanged.
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                // Column indices follow the projection order: title, artist, file path, duration.
                // The list is appended to, not cleared.
                musicInfos.add(new MusicInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        } finally {
            cursor.close();
        }
    }
}
