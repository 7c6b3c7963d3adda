/*
 * Tests the microphone rhythm screen, AudioRecordActivity, which is opened from the Music tab
 * while a track plays. openRhythm keeps the screen's ActivityController in screen so that tests
 * can drive its lifecycle. The tests check when the wave view runs, what StandInLight's microphone
 * flag shows, and how answers posted on EventBus start the wave.
 */
package com.quavidex.naantelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavidex.naantelight.activity.AudioRecordActivity;
import com.quavidex.naantelight.activity.MainActivity;
import com.quavidex.naantelight.ble.BleManager;
import com.quavidex.naantelight.entity.EventBusMessage;
import com.quavidex.naantelight.entity.MusicInfo;
import com.quavidex.naantelight.host.Phone;
import com.quavidex.naantelight.host.PhoneMedia;
import com.quavidex.naantelight.music.MediaManager;
import com.quavidex.naantelight.recording.WaveView;
import com.quavidex.naantelight.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

/** Rhythm from the light's microphone. */
public class RhythmTest extends AppTest {
    /**
     * Controller for the open screen, used to pause, stop and destroy it.
     */
    private ActivityController<AudioRecordActivity> screen;

    /** The Music tab with a track playing, then its microphone button. */
    private AudioRecordActivity openRhythm() {
        PhoneMedia.install().addTrack("Amber", "Bo", "/sdcard/Music/amber.mp3", 125000);
        MainActivity main = startMain();
        MediaManager.getInstance().setMusicList(new ArrayList<>(Collections.singletonList(new MusicInfo("Amber", "Bo", "/sdcard/Music/amber.mp3", 125000))));
        MediaManager.getInstance().setMusicIndex(0);
        MediaManager.getInstance().playMusic();
        Phone.tap(main.findViewById(R.id.rb_music));
        Phone.tap(main.findViewById(R.id.img_voice_start));
        // The tap only records the started intent; the screen is built from that intent by hand,
        // so the test controls its lifecycle.
        Intent intent = shadowOf(Phone.app()).getNextStartedActivity();
        screen = Robolectric.buildActivity(AudioRecordActivity.class, intent).setup();
        Phone.idle();
        return screen.get();
    }

    @Test
    public void startWaitsForTheLightsAnswerStopAndLeavingCloseTheMicrophone() {
        AudioRecordActivity rhythm = openRhythm();
        WaveView wave = rhythm.findViewById(R.id.wave_view);
        // Opening the screen pauses the music.
        assertFalse(MediaManager.getInstance().isPlaying());
        // The request turns the light's microphone on at once, but the wave starts only after the
        // looper delivers the light's answer.
        rhythm.findViewById(R.id.tv_start).performClick();
        assertTrue(light.microphone);
        assertFalse(wave.isRunning());
        Phone.idle();
        assertTrue(wave.isRunning());
        assertTrue(rhythm.findViewById(R.id.tv_start).isSelected());
        Phone.tap(rhythm.findViewById(R.id.tv_start));
        assertFalse(light.microphone);
        assertFalse(wave.isRunning());

        // Starting again and then destroying the screen closes the microphone and resumes the
        // music.
        Phone.tap(rhythm.findViewById(R.id.tv_start));
        assertTrue(wave.isRunning());
        screen.pause().stop().destroy();
        assertFalse(light.microphone);
        assertTrue(MediaManager.getInstance().isPlaying());
    }

    @Test
    public void withNoLightConnectedNothingStarts() {
        AudioRecordActivity rhythm = openRhythm();
        // With its only light disconnected, start leaves the wave stopped.
        BleManager.getInstance().disconnect(MAC);
        Phone.idle();
        Phone.tap(rhythm.findViewById(R.id.tv_start));
        assertFalse(((WaveView) rhythm.findViewById(R.id.wave_view)).isRunning());
    }

    @Test
    public void onlyAcceptingAnswersActAndOnlyTwoPerRequest() {
        AudioRecordActivity rhythm = openRhythm();
        WaveView wave = rhythm.findViewById(R.id.wave_view);
        Phone.tap(rhythm.findViewById(R.id.tv_start));
        assertTrue(wave.isRunning());
        wave.stop();
        // An answer with value 0 does not start the wave, while one with value 1 does; a further 1
        // after that is ignored.
        EventBus.getDefault().post(new EventBusMessage(Constants.MICROPHONE_WRITE_PASEDATA, 0));
        assertFalse(wave.isRunning());
        EventBus.getDefault().post(new EventBusMessage(Constants.MICROPHONE_WRITE_PASEDATA, 1));
        assertTrue(wave.isRunning());
        wave.stop();
        EventBus.getDefault().post(new EventBusMessage(Constants.MICROPHONE_WRITE_PASEDATA, 1));
        assertFalse(wave.isRunning());
    }

    @Test
    public void microphoneResultIsZeroWhenAWriteFails() {
        startMain();
        // setMicrophoneStatus returns 1 here, 0 once the light fails its writes, and 1 again after
        // the light is disconnected.
        assertEquals(1, BleManager.getInstance().setMicrophoneStatus(true));
        light.failWrites();
        assertEquals(0, BleManager.getInstance().setMicrophoneStatus(true));
        BleManager.getInstance().disconnect(MAC);
        assertEquals(1, BleManager.getInstance().setMicrophoneStatus(true));
    }
}
