/*
 * The phone's media, host's part, not app code: Robolectric has no media store and decodes no
 * audio. This is a small MediaStore provider (registered the Robolectric way) over an SQLite
 * table of the audio files it is given; each file is also made known to ShadowMediaPlayer with
 * its duration, and FFT_SOURCE feeds a ShadowVisualizer the spectrum of the playing track.
 */
package com.quavidex.naantelight.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore;

import com.quavidex.naantelight.music.MediaManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

public class PhoneMedia extends ContentProvider {
    private SQLiteDatabase mDb;

    /** A spectrum that moves with the playing track's position: one peak walking up the bins. */
    public static final ShadowVisualizer.VisualizerSource FFT_SOURCE = new ShadowVisualizer.VisualizerSource() {
        @Override
        public int getFft(byte[] fft) {
            int peak = 2 + MediaManager.getInstance().getCurPosition() % Math.max(1, fft.length / 2 - 2);
            for (int i = 0; i < fft.length; i++) {
                fft[i] = (byte) (i / 2 == peak ? 100 : 4);
            }
            return Visualizer.SUCCESS;
        }
    };

    public static PhoneMedia install() {
        return Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
    }

    public void addTrack(String title, String artist, String path, int durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        mDb.insert("audio", null, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** One capture of the playing track's spectrum, as the system's visualizer delivers it. */
    public static void capture(Visualizer visualizer) {
        shadowOf(visualizer).setSource(FFT_SOURCE);
        shadowOf(visualizer).triggerDataCapture();
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, _data TEXT, duration INTEGER, is_music INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "audio/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(mDb.insert("audio", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete("audio", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update("audio", values, selection, selectionArgs);
    }
}
