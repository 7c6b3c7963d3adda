/*
 * Requests or abandons audio focus for the music stream through one shared AudioManager, obtained
 * from the application on first use.
 */
package com.quavidex.naantelight.utils;

import android.content.Context;
import android.media.AudioManager;

import com.quavidex.naantelight.NaanteLightApplication;

/**
 * Holds the audio focus while the rhythm screen listens to the light's microphone.
 */
public class MusicUtils {
    private static MusicUtils instance;
    private final AudioManager mAudioManager;
    /**
     * Ignores every focus change; it exists so that abandonAudioFocus can match the same listener
     * that requested focus.
     */
    private final AudioManager.OnAudioFocusChangeListener mListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private MusicUtils() {
        mAudioManager = (AudioManager) NaanteLightApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    public static MusicUtils getInstance() {
        if (instance == null) {
            instance = new MusicUtils();
        }
        return instance;
    }

    /**
     * true takes the audio focus, false gives it up.
     */
    public void adjustAudioManagerListener(boolean take) {
        if (take) {
            // AUDIOFOCUS_GAIN asks for focus of unknown length, so other players are told to pause
            // or stop.
            mAudioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            mAudioManager.abandonAudioFocus(mListener);
        }
    }
}
