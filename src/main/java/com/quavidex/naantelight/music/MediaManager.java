/*
 * Plays the phone's tracks one at a time on a single MediaPlayer, created on the first playMusic
 * and reused until destoryMusic. The list and index are set from outside; playMusic, playPre and
 * playNext load the indexed track, and the pause and start pairs toggle it. mPrepare gates every
 * call that needs a loaded track, and mPausedBySystem sets pauses from pauseMusic apart from user
 * pauses.
 */
package com.quavidex.naantelight.music;

import android.content.Intent;
import android.media.MediaPlayer;

import com.quavidex.naantelight.NaanteLightApplication;
import com.quavidex.naantelight.entity.MusicInfo;
import com.quavidex.naantelight.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The app's one music player. Every change of track or play state is broadcast as
 * Constants.BROADCAST_UPDATEUI; at the end of a track it goes on to the next, in order.
 */
public class MediaManager implements MediaPlayer.OnCompletionListener {
    private static MediaManager instance;
    private MediaPlayer mMediaPlayer;
    private ArrayList<MusicInfo> mMusicList = new ArrayList<>();
    /**
     * -1 means no track is chosen; getMusicInfo then gives null and playMusic does nothing.
     */
    private int mMusicIndex = -1;
    private String mCurMusicUrl;
    private boolean mPrepare;
    /** Set when pauseMusic paused a playing track, so that startMusic resumes only that. */
    private boolean mPausedBySystem;

    public static MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    public ArrayList<MusicInfo> getMusicList() {
        return mMusicList;
    }

    public void setMusicList(ArrayList<MusicInfo> musicList) {
        mMusicList = musicList;
    }

    public int getMusicIndex() {
        return mMusicIndex;
    }

    public void setMusicIndex(int index) {
        mMusicIndex = index;
    }

    public MusicInfo getMusicInfo() {
        // An index out of range, for example after setMusicList with a shorter list, yields null
        // rather than throwing.
        return mMusicIndex >= 0 && mMusicIndex < mMusicList.size() ? mMusicList.get(mMusicIndex) : null;
    }

    public String getCurMusicUrl() {
        return mCurMusicUrl;
    }

    /** Plays the track at the index from its start. */
    public void playMusic() {
        MusicInfo info = getMusicInfo();
        if (info == null) return;
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
        }
        // Cleared first, so if loading fails the player counts as unprepared.
        mPrepare = false;
        mPausedBySystem = false;
        mCurMusicUrl = info.getUrl();
        try {
            // reset returns the reused player to the idle state that setDataSource needs.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(info.getUrl());
            // prepare is synchronous and blocks the caller until the file is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mPrepare = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        sendUpdate();
    }

    public void playPre() {
        step(-1);
    }

    public void playNext() {
        step(1);
    }

    /** Moves round the list by delta in order (Constants.MODLE_ORDER), wrapping at either end. */
    private void step(int delta) {
        int size = mMusicList.size();
        if (size == 0) return;
        // Adding size after % keeps the result non-negative: with 5 tracks, index 0 and delta -1
        // give (-1 % 5 + 5) % 5 = 4, the last track, and index -1 with delta 1 gives 0.
        mMusicIndex = ((mMusicIndex + delta) % size + size) % size;
        playMusic();
    }

    public void pauseMusicUser() {
        // A user pause leaves mPausedBySystem unchanged, so startMusic does not resume it.
        if (isPlaying()) {
            mMediaPlayer.pause();
            sendUpdate();
        }
    }

    public void startMusicUser() {
        if (mPrepare && !isPlaying()) {
            mMediaPlayer.start();
            mPausedBySystem = false;
            sendUpdate();
        }
    }

    public void pauseMusic() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            mPausedBySystem = true;
            sendUpdate();
        }
    }

    public void startMusic() {
        if (mPausedBySystem) {
            mPausedBySystem = false;
            startMusicUser();
        }
    }

    public boolean isPlaying() {
        return mPrepare && mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public boolean isPrepare() {
        return mPrepare;
    }

    /** The position in seconds. */
    public int getCurPosition() {
        // getCurrentPosition is in milliseconds and integer division drops the fraction, so 61999
        // ms gives 61.
        return mPrepare ? mMediaPlayer.getCurrentPosition() / 1000 : 0;
    }

    public void seekTo(int seconds) {
        if (mPrepare) {
            mMediaPlayer.seekTo(seconds * 1000);
        }
    }

    public int getAudioSessionId() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getAudioSessionId();
    }

    public void stopMusic() {
        if (mPrepare) {
            // A stopped player must be prepared again, so mPrepare goes false and start and seek
            // are refused until the next playMusic.
            mMediaPlayer.stop();
            mPrepare = false;
            sendUpdate();
        }
    }

    public void destoryMusic() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepare = false;
        mPausedBySystem = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Going through playNext wraps past the last track to the first, so the list repeats.
        playNext();
    }

    private void sendUpdate() {
        NaanteLightApplication.getInstance().sendBroadcast(new Intent(Constants.BROADCAST_UPDATEUI));
    }
}
