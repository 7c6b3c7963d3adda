/*
 * Runs the rhythm screen, where the light device's microphone drives a wave animation. Tapping the
 * start button does not start the animation directly. It sends a microphone on or off request
 * through BleManager, and the animation starts or stops only when the device's reply arrives as an
 * EventBus message, checked against the requested state kept in isMicrophone. Local music is
 * paused while the screen is open and restarted on destroy, and a reconnect re-applies the
 * recording hooks if the wave is still running.
 */
package com.quavidex.naantelight.activity;

import android.Manifest;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.ble.BleManager;
import com.quavidex.naantelight.entity.DeviceEntity;
import com.quavidex.naantelight.entity.EventBusMessage;
import com.quavidex.naantelight.music.MediaManager;
import com.quavidex.naantelight.recording.WaveView;
import com.quavidex.naantelight.utils.Constants;
import com.quavidex.naantelight.utils.MusicUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioRecordActivity extends BaseActivity {

    @BindView(R.id.wave_view)
    WaveView mWaveView;
    @BindView(R.id.tv_start)
    ImageView tvStart;
    /**
     * Last state requested of the device; the reply handler uses it to decide whether to start or
     * stop.
     */
    private boolean isMicrophone;
    private static final int REQUEST_RECORD_AUDIO = 13;
    private static final String TAG = "AudioRecordActivity";
    /**
     * Hex color string read from the device, which falls back to white when nothing is returned.
     */
    private String color = "ffffff";
    //设备回复的次数，只处理前2次
    private int microphoneNum;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AudioRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_audio_record;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        // The guard is needed because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
        initWaveView();
        initReadColor();
        // Paused here and restarted in onDestroy, so the two calls bracket the screen's lifetime.
        MediaManager.getInstance().pauseMusic();
    }

    private void initReadColor() {
        color = mBleManager.readColor();
        if (TextUtils.isEmpty(color)) {
            color = "ffffff";
        }
    }

    private void initWaveView() {
        mWaveView.setDuration(8000);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setColor(ContextCompat.getColor(this, R.color.wave_color));
        mWaveView.setSpeed(500);
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
    }

    private void initData() {
        getTopTitleBar().setTitle(R.string.rhythm);
        getTopTitleBar().setDisplayShowHomeEnabled(true);
    }

    @OnClick({R.id.tv_start, R.id.home})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start:
            setRecord();
            break;
            case R.id.home:
                finish();
                break;
        }
    }



    private void setRecord() {
        // The wave's running state doubles as the recording flag: a stopped wave means ask for the
        // microphone on, and a running wave means ask for it off. Neither branch changes the UI;
        // that waits for onEvent.
        if (!mWaveView.isRunning()) {
            startAudioRecordingSafe();
        } else {
            setMicrophoneStatus(false);
        }
    }

    private void onStopRecording() {
        tvStart.setSelected(false);
        mWaveView.stop();
        MusicUtils.getInstance().adjustAudioManagerListener(false);
    }

    @Override
    protected void onDestroy() {
        // Stops locally first, then tells the device to turn the microphone off, because no reply
        // is handled after the unregister below. This runs before super.onDestroy unbinds the
        // views it touches.
        onStopRecording();
        setMicrophoneStatus(false);
        super.onDestroy();
        MediaManager.getInstance().startMusic();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Asks the device to turn the microphone on; recording starts once the device replies.
     */
    private void startAudioRecordingSafe() {
        setMicrophoneStatus(true);
    }

    private void onStartRecording() {
        //设置后动画才会开始
        MusicUtils.getInstance().adjustAudioManagerListener(true);
        mWaveView.start();
        tvStart.setSelected(true);
    }


    private void requestMicrophonePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);

        }
    }

    private void setMicrophoneStatus(boolean open) {
        isMicrophone = open;
        // The count is reset so each new request allows up to two replies to be acted on.
        microphoneNum=0;
        BleManager.getInstance().setMicrophoneStatus(open);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        if (Constants.MICROPHONE_WRITE_PASEDATA.equals(message.message)) {
            // Only a value of 1 is acted on; replies with any other value are ignored.
            int isOpen = message.value;
            Log.e(TAG, "onEvent: " + isOpen);
            if (isOpen == 1) {
                microphoneNum++;
                // Example: after one request, the first and second replies run start or stop, and
                // a third reply returns early until the next setMicrophoneStatus resets the count.
                if (microphoneNum>2){
                    return;
                }
                if (isMicrophone) {
                    onStartRecording();
                } else {
                    onStopRecording();
                }
            }
        }
    }

    @Override
    protected void onBleConnectStatus(DeviceEntity entity) {
        super.onBleConnectStatus(entity);
        // mDestroy is set by the base onDestroy, so connection updates that reach a destroyed
        // screen are ignored.
        if (mDestroy) {
            return;
        }
        // On reconnect while the wave is still animating, onStartRecording re-applies the audio
        // listener and the selected state; it sends no new microphone request.
        if (entity.getStatus() == BluetoothProfile.STATE_CONNECTED) {
            if (mWaveView != null) {
                if (mWaveView.isRunning())
                    onStartRecording();
            }
        }
    }

}
