/*
 * Drives the music player screen: it reflects the shared MediaManager's current track in a title,
 * a rotating cover, a seek bar and play controls, and turns the playing audio into light colors
 * for the connected BLE device. A MusicReceiver calls updateUI whenever
 * Constants.BROADCAST_UPDATEUI is sent, and updateUI starts or stops a once-per-second Runnable
 * that moves the seek bar. While a track plays and RECORD_AUDIO is granted, a Visualizer feeds FFT
 * frames to CannelDataUtil, gated by the isShow flag that onShowFragment sets. onDestroy undoes
 * all of this and also stops and destroys the music, so playback lives only as long as this
 * fragment.
 */
package com.quavidex.naantelight.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.activity.AudioRecordActivity;
import com.quavidex.naantelight.activity.MusicPlaylistActivity;
import com.quavidex.naantelight.activity.SpeedActivity;
import com.quavidex.naantelight.ble.BleManager;
import com.quavidex.naantelight.entity.MusicInfo;
import com.quavidex.naantelight.music.MediaManager;
import com.quavidex.naantelight.utils.CannelDataUtil;
import com.quavidex.naantelight.utils.Constants;
import com.quavidex.naantelight.utils.MediaUtil;
import com.quavidex.naantelight.utils.SharePreferecnceUtil;
import com.quavidex.naantelight.utils.Timefont;
import com.quavidex.naantelight.widget.CircularImage;

import io.reactivex.functions.Consumer;

public class MusicFragment extends BaseFragment {

    @BindView(R.id.img_head)
    CircularImage mImgHead;
    @BindView(R.id.tv_startime)
    TextView mStartime;
    @BindView(R.id.music_seekbar)
    SeekBar mMusicSeekbar;
    @BindView(R.id.tv_endtime)
    TextView mEndtime;
    @BindView(R.id.cover_bg)
    TextView mCoverBg;
    /**
     * Last playback position read by mRunnable; shown again when updateUI finds the track paused.
     */
    private int mCurrentPosition;
    private boolean mIsRand;
    /**
     * True while the user drags the seek bar, so the polling Runnable does not overwrite the thumb
     * position.
     */
    private boolean isTouch;
    @BindView(R.id.img_play)
    ImageView mImgPlayStatus;
    private MusicInfo musicInfo;
    private Animation mAnimation;
    private MusicReceiver mReceiver;
    private Handler mHandler = new Handler();
    /**
     * Polls the player once a second; it reschedules itself unconditionally, so only
     * removeCallbacks stops it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isTouch) {
                int curPosition = MediaManager.getInstance().getCurPosition();
                mCurrentPosition = curPosition;
                mMusicSeekbar.setProgress(curPosition);
                mStartime.setText(Timefont.timeFont(curPosition));
            }
            mHandler.postDelayed(this, 1000);
        }
    };
    private AudioManager mAudioManager;
    /**
     * Hex color sent to the light with the audio data; replaced by the BLE manager's stored color
     * each time the fragment is shown.
     */
    private String color = "ffffff";
    /**
     * Set by onShowFragment; FFT frames are ignored while the fragment is hidden.
     */
    private boolean isShow;

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        // Placeholder title until updateUI replaces it with the track name and artist.
        getTopTitleBar().setTitle(getString(R.string.tab_music) + "\n" + getString(R.string.tab_music));
        // mAnimation is loaded first, for a track already playing; registering next means the
        // initial updateUI inside registerReceiver runs before initUI sets the seek bar listener.
        mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        registerReceiver();
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the cover that onViewClicked shows before opening the playlist or speed screens,
        // once the user returns here.
        mCoverBg.setVisibility(View.GONE);
    }

    @Override
    protected void onShowFragment(boolean show) {
        super.onShowFragment(show);
        isShow = show;
        if (show) {
            // Resets the shared counter in CannelDataUtil each time the screen becomes visible
            // again.
            CannelDataUtil.count = 0;
            if (mBleManager != null) {
                color = mBleManager.readColor();
                // An empty stored color falls back to white so the FFT mapping always has a color.
                if (TextUtils.isEmpty(color)) {
                    color = "ffffff";
                }
            }
        }
    }

    private void initUI() {
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mMusicSeekbar.setOnSeekBarChangeListener(getMusicOnSeekBarChangeListener());
        getTopTitleBar().setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        getTopTitleBar().setStatusBarBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
    }

    private SeekBar.OnSeekBarChangeListener getMusicOnSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mStartime != null) {
                    mStartime.setText(Timefont.timeFont(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouch = false;
                // Seeks only on release, so dragging does not seek on every step; the Runnable
                // resumes updating from the next tick.
                MediaManager.getInstance().seekTo(seekBar.getProgress());
            }
        };
    }

    private void registerReceiver() {
        mReceiver = new MusicReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BROADCAST_UPDATEUI);
        getActivity().registerReceiver(mReceiver, intentFilter);
        // Syncs the views immediately, because a broadcast sent before registration would be
        // missed.
        updateUI();
    }

    public void updateUI() {
        musicInfo = MediaManager.getInstance().getMusicInfo();
        if (musicInfo != null) {
            getTopTitleBar().setTitle(musicInfo.getName() + "\n" + musicInfo.getArtist());
            // The seek bar works in the duration divided by 1000, e.g. a duration of 215000 gives
            // a max and end label of 215.
            mMusicSeekbar.setMax((int) (musicInfo.getDuration() / 1000));
            mMusicSeekbar.setEnabled(true);
            mEndtime.setText(Timefont.timeFont((int) (musicInfo.getDuration() / 1000)));
            try {
                MediaUtil.asygetBmp(getActivity(), mImgHead, musicInfo);
            } catch (Exception e) {
                Log.e("Exception", "updateUI: " + e.toString());
            }
            boolean playing = MediaManager.getInstance().isPlaying();
            mImgPlayStatus.setSelected(playing);
            if (playing) {
                // Asks for RECORD_AUDIO each time playback is seen; on grant the Visualizer is
                // rebuilt and the Equalizer is created once.
                checkPermission(getRecordAudioVisualizer(), Manifest.permission.RECORD_AUDIO);
                // Removing before posting keeps a single polling chain even when several
                // broadcasts arrive in a row.
                mHandler.removeCallbacks(mRunnable);
                mHandler.post(mRunnable);
                mImgHead.startAnimation(mAnimation);
            } else {
                mImgHead.clearAnimation();
                mMusicSeekbar.setProgress(mCurrentPosition);
                mStartime.setText(Timefont.timeFont(mCurrentPosition));
                mHandler.removeCallbacks(mRunnable);
            }
        } else {
            // With no track loaded the seek bar cannot be dragged and the cover stops spinning.
            mMusicSeekbar.setEnabled(false);
            mImgHead.clearAnimation();
        }
    }

    private Consumer<Boolean> getRecordAudioVisualizer() {
        return new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    setupVisualizer();
                    setupEqualize();
                }
            }
        };
    }

    @OnClick({R.id.img_voice_start, R.id.img_playlist, R.id.img_pre, R.id.img_play, R.id.img_next, R.id.img_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_voice_start:
                AudioRecordActivity.startActivity(getActivity());
                break;
            case R.id.img_playlist:
                mCoverBg.setVisibility(View.VISIBLE);
                MusicPlaylistActivity.startActivity(getActivity());
                break;
            case R.id.img_pre:
                MediaManager.getInstance().playPre();
                break;
            case R.id.img_play:
                play();
                break;
            case R.id.img_next:
                MediaManager.getInstance().playNext();
                break;
            case R.id.img_more:
                mCoverBg.setVisibility(View.VISIBLE);
                SpeedActivity.startActivity(getActivity());
                break;
            default:
                break;
        }
    }

    public void play() {
        // Does nothing until the player reports it is prepared.
        if (MediaManager.getInstance().isPrepare()) {
            if (MediaManager.getInstance().isPlaying()) {
                MediaManager.getInstance().pauseMusicUser();
                mImgPlayStatus.setSelected(false);
                // On pause, the light is sent the current color with 0 as the second argument.
                mBleManager.setColor(color, 0);

            } else {
                MediaManager.getInstance().startMusicUser();
                // The button state is changed right away instead of waiting for the update
                // broadcast.
                mImgPlayStatus.setSelected(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if (mImgHead != null) {
            mImgHead.clearAnimation();
        }
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        if (mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }
        // Stopping and destroying the music here ends playback whenever this fragment is
        // destroyed.
        MediaManager.getInstance().stopMusic();
        MediaManager.getInstance().destoryMusic();
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_music;
    }

    private class MusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the update action is registered, so this check passes for every intent the
            // receiver gets.
            if (intent.getAction().equals(Constants.BROADCAST_UPDATEUI)) {
                updateUI();
            }
        }
    }

    private Visualizer mVisualizer;
    private Equalizer mEqualizer;

    private void setupEqualize() {
        if (mEqualizer == null) {
            // Priority 0 on the player's audio session; created once and kept until onDestroy.
            mEqualizer = new Equalizer(0, MediaManager.getInstance().getAudioSessionId());
        }
    }

    private void setupVisualizer() {
        int audioSessionId = MediaManager.getInstance().getAudioSessionId();
        // Each call releases the previous Visualizer, because updateUI can reach this every time
        // playback is reported.
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        try {
            // A non-positive session id falls back to 0, which the Visualizer API treats as the
            // global output mix.
            mVisualizer = new Visualizer(audioSessionId > 0 ? audioSessionId : 0);
            mVisualizer.setEnabled(false);
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            // Smallest capture size, half the maximum rate, and FFT capture only, because the
            // waveform flag is false.
            mVisualizer.setDataCaptureListener(mVisualizerListener, Visualizer.getMaxCaptureRate() / 2, false, true);
            mVisualizer.setEnabled(true);
        } catch (Exception e) {
            Log.e("MusicFrAGment", "setupVisualizer: " + e.toString());
        }
    }

    private Visualizer.OnDataCaptureListener mVisualizerListener = new Visualizer.OnDataCaptureListener() {

        // Starts at 4 so nothing is sent until one playing frame has reset it; after that, a stop
        // sends the off command on at most three frames.
        private int count = 4;

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            if (mDestroy) return;
            if (BleManager.incomingFlag) return;
            if (!isShow) return;
            if (MediaManager.getInstance().isPlaying() && SharePreferecnceUtil.isChecked()) {
                // While playing with the preference checked, the counter is reset so the next stop
                // can send its off frames again.
                if (count > 1) count = 0;
                CannelDataUtil.setColorByfft(bytes, color, mAudioManager);
            } else {
                if (count < 3) {
                    // Example: the counter is reset to 0 during play, then the next three
                    // non-playing frames send and raise it to 3, and later frames send nothing.
                    BleManager.getInstance().sendSevenColor(0, false);
                    count++;
                }
            }
        }

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            // Called only when waveform capture is enabled in setDataCaptureListener.
            CannelDataUtil.setColorByWave(bytes, color, mAudioManager);

        }
    };


}
