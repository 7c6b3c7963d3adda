/*
 * Loads a track's cover art on a new thread and sets it on an ImageView from the UI thread.
 */
package com.quavidex.naantelight.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.entity.MusicInfo;

public class MediaUtil {
    /**
     * Reads the track's embedded picture off the UI thread and shows it, or the default record
     * when there is none.
     */
    public static void asygetBmp(final Activity activity, final ImageView imageView, final MusicInfo musicInfo) {
        // A new named thread per call keeps the file read off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(musicInfo.getUrl());
                    byte[] picture = retriever.getEmbeddedPicture();
                    if (picture != null) {
                        // A null from decoding, as for undecodable bytes, falls through to the
                        // default image.
                        bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Released in finally so the retriever is freed on failure too; an error
                        // while releasing is ignored.
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                final Bitmap art = bitmap;
                // An ImageView may only be changed on the UI thread, hence the hop back through
                // the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (art != null) {
                            imageView.setImageBitmap(art);
                        } else {
                            imageView.setImageResource(R.drawable.ic_music_default);
                        }
                    }
                });
            }
        }, "MediaUtil.asygetBmp").start();
    }
}
