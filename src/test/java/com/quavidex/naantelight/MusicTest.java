/*
 * Tests playback through MediaManager and the Music tab, the playlist screen, the music-light
 * switch, and the CannelDataUtil calls that turn audio data into colour frames. Before each test,
 * three tracks are installed through PhoneMedia and the media volume is set to its maximum.
 * openPlaylist reaches the playlist from a connected main screen and stores that screen in main.
 * musicFragment, musicTitle and text read from main, so a test must set main before calling them.
 */
package com.quavidex.naantelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.quavidex.naantelight.activity.MainActivity;
import com.quavidex.naantelight.activity.MusicPlaylistActivity;
import com.quavidex.naantelight.activity.SpeedActivity;
import com.quavidex.naantelight.entity.MusicInfo;
import com.quavidex.naantelight.fragment.MusicFragment;
import com.quavidex.naantelight.host.Phone;
import com.quavidex.naantelight.host.PhoneMedia;
import com.quavidex.naantelight.music.MediaManager;
import com.quavidex.naantelight.utils.CannelDataUtil;
import com.quavidex.naantelight.utils.SharePreferecnceUtil;
import com.quavidex.naantelight.utils.Timefont;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** Playing music, music driving the lights, and the music-light switch. */
public class MusicTest extends AppTest {
    /** BleManager's seven colours, as the full music volume sends them. */
    private static final java.util.List<String> SEVEN = Arrays.asList("FFFF00", "FF0000", "0000FF", "00FF00", "00FFFF", "FF00FF", "FF7A00");
    /**
     * Set by openPlaylist, or by startMain within a test, and read by the lookup helpers.
     */
    private MainActivity main;
    private AudioManager audio;

    @Before
    public void phoneMusic() {
        // Grants storage and audio-recording permissions on top of the ones granted by AppTest.
        Phone.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        PhoneMedia media = PhoneMedia.install();
        // Durations are in milliseconds, so 185000 is later shown as 03:05.
        media.addTrack("Blue Hour", "Ada", "/sdcard/Music/blue.mp3", 185000);
        media.addTrack("Amber", "Bo", "/sdcard/Music/amber.mp3", 125000);
        media.addTrack("Cinder", "Cy", "/sdcard/Music/cinder.mp3", 240000);
        audio = (AudioManager) Phone.app().getSystemService(Context.AUDIO_SERVICE);
        // Full volume, which the colour checks assume; at zero volume the FFT path ends in black.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    private MusicPlaylistActivity openPlaylist() {
        main = startMain();
        AudioManager screenAudio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The volume is also set through the screen's own AudioManager.
        screenAudio.setStreamVolume(AudioManager.STREAM_MUSIC, screenAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        Phone.tap(main.findViewById(R.id.rb_music));
        Phone.tap(main.findViewById(R.id.img_playlist));
        // Phone.next returns the activity that the tap started, here the playlist.
        return Phone.next();
    }

    private MusicFragment musicFragment() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MusicFragment) return (MusicFragment) fragment;
        }
        // Fails the test if the main screen holds no MusicFragment.
        throw new AssertionError("no music tab");
    }

    private String musicTitle() {
        // The title bar shows the title and the artist on two lines.
        return ((com.quavidex.baselibrary.widget.TitleBar) musicFragment().getView().findViewById(R.id.title_bar)).getTitle().toString();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void playlistPlaysAndTheMusicTabFollows() {
        MusicPlaylistActivity playlist = openPlaylist();
        ListView list = playlist.findViewById(R.id.lv_playList);
        assertEquals("Playlist (3)", ((TextView) playlist.findViewById(R.id.tv_playlist)).getText().toString());
        // Row 1 plays Blue Hour by Ada, and its length of 185 s is shown as the end time.
        list.performItemClick(null, 1, 1);
        Phone.idle();
        assertTrue(MediaManager.getInstance().isPlaying());
        assertEquals("Blue Hour\nAda", musicTitle());
        assertEquals("03:05", text(R.id.tv_endtime));
        // Positions are in seconds, the unit Timefont takes.
        int played = MediaManager.getInstance().getCurPosition();
        Phone.advance(3000);
        String label = text(R.id.tv_startime);
        // Three seconds of clock may show up as either two or three seconds later, so both labels
        // are accepted.
        assertTrue(label, label.equals(Timefont.timeFont(played + 2)) || label.equals(Timefont.timeFont(played + 3)));
        // Tapping the row that is playing pauses it and unselects the play button.
        list.performItemClick(null, 1, 1);
        Phone.idle();
        assertFalse(MediaManager.getInstance().isPlaying());
        assertFalse(main.findViewById(R.id.img_play).isSelected());
        Phone.tap(playlist.findViewById(R.id.tv_close_music));
        assertTrue(playlist.isFinishing());

        Phone.tap(main.findViewById(R.id.img_play));
        assertTrue(MediaManager.getInstance().isPlaying());
        // Previous from Blue Hour goes to Amber, and two nexts then reach Cinder.
        Phone.tap(main.findViewById(R.id.img_pre));
        assertEquals("Amber\nBo", musicTitle());
        Phone.tap(main.findViewById(R.id.img_next));
        Phone.tap(main.findViewById(R.id.img_next));
        assertEquals("Cinder\nCy", musicTitle());
        SeekBar bar = main.findViewById(R.id.music_seekbar);
        bar.setProgress(60);
        ((ShadowSeekBar) org.robolectric.shadow.api.Shadow.extract(bar)).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Phone.idle();
        assertEquals(60, MediaManager.getInstance().getCurPosition());
    }

    @Test
    public void fftCapturesDriveTheLightWhileSyncIsOnAndZeroItWhenOff() {
        openPlaylist().<ListView>findViewById(R.id.lv_playList).performItemClick(null, 0, 0);
        Phone.idle();
        // The fragment's visualizer is read by reflection so that a capture can be pushed into it.
        Visualizer visualizer = ReflectionHelpers.getField(musicFragment(), "mVisualizer");
        assertNotNull(visualizer);
        PhoneMedia.capture(visualizer);
        // At full volume, one capture sends one of the seven colours.
        assertTrue(light.color(), SEVEN.contains(light.color()));

        Phone.tap(main.findViewById(R.id.img_more));
        SpeedActivity speed = Phone.next();
        Switch sync = speed.findViewById(R.id.sw_music_light);
        // Music-light sync starts on; switching it off clears the stored flag, and the next
        // capture then sends black.
        assertTrue(sync.isChecked());
        Phone.tap(sync);
        assertFalse(SharePreferecnceUtil.isChecked());
        PhoneMedia.capture(visualizer);
        assertEquals("000000", light.color());
    }

    @Test
    public void playerWrapsRoundAndResumesOnlyWhatItPaused() {
        main = startMain();
        MediaManager player = MediaManager.getInstance();
        player.setMusicList(new ArrayList<>(Arrays.asList(new MusicInfo("Amber", "Bo", "/sdcard/Music/amber.mp3", 125000),
                new MusicInfo("Cinder", "Cy", "/sdcard/Music/cinder.mp3", 240000))));
        player.setMusicIndex(0);
        // Previous from index 0 wraps to the last track, and next from the last track wraps back
        // to 0.
        player.playPre();
        assertEquals(1, player.getMusicIndex());
        player.playNext();
        assertEquals(0, player.getMusicIndex());
        // startMusic does not undo a user pause; only startMusicUser does. After that, a plain
        // pauseMusic can be resumed by startMusic.
        player.pauseMusicUser();
        player.pauseMusic();
        player.startMusic();
        assertFalse(player.isPlaying());
        player.startMusicUser();
        player.pauseMusic();
        assertFalse(player.isPlaying());
        player.startMusic();
        assertTrue(player.isPlaying());
        // 126 s runs past Amber's 125 s length, so playback moves on to index 1 and keeps playing.
        Phone.advance(126000);
        assertEquals(1, player.getMusicIndex());
        assertTrue(player.isPlaying());
    }

    @Test
    public void theMusicTabOpensOnATrackAlreadyPlaying() {
        MediaManager player = MediaManager.getInstance();
        player.setMusicList(new ArrayList<>(Arrays.asList(new MusicInfo("Amber", "Bo", "/sdcard/Music/amber.mp3", 125000))));
        player.setMusicIndex(0);
        // Music starts before the main screen exists, and the tab must show it as soon as it
        // opens.
        player.playMusic();
        main = startMain();
        assertEquals("Amber\nBo", musicTitle());
        assertTrue(main.findViewById(R.id.img_play).isSelected());
    }

    @Test
    public void timeIsMinutesAndSeconds() {
        assertEquals("00:00", Timefont.timeFont(0));
        // 245 s is 4 minutes and 5 seconds; 3661 s shows as 61:01, because minutes are not carried
        // into hours.
        assertEquals("04:05", Timefont.timeFont(245));
        assertEquals("61:01", Timefont.timeFont(3661));
    }

    @Test
    public void fftFollowsTheVolumeAndStopsAfterThreeSilentCaptures() {
        startMain();
        // Zero FFT bytes at full volume still send one of the seven colours.
        CannelDataUtil.setColorByfft(new byte[64], "ffffff", audio);
        assertTrue(light.color(), SEVEN.contains(light.color()));
        // At zero volume, five captures add only two frames, the last one black;
        // CannelDataUtil.count, which AppTest resets, carries over between these calls.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        int before = light.frames.size();
        for (int i = 0; i < 5; i++) {
            CannelDataUtil.setColorByfft(new byte[64], "ffffff", audio);
        }
        assertEquals(before + 2, light.frames.size());
        assertEquals("000000", light.color());
        // A null AudioManager still sends one more frame.
        CannelDataUtil.setColorByfft(new byte[64], "ffffff", null);
        assertEquals(before + 3, light.frames.size());
    }

    @Test
    public void waveSpreadSetsTheBrightnessAndSpectrumNeverGoesBelowFivePercent() {
        startMain();
        byte[] wave = new byte[16];
        // Only the second half of the wave holds 90, and the result is 565656.
        Arrays.fill(wave, 8, 16, (byte) 90);
        CannelDataUtil.setColorByWave(wave, "ffffff", audio);
        assertEquals("565656", light.color());
        CannelDataUtil.setColor(new byte[64], "ffffff", audio);
        int max = Math.max(light.red, Math.max(light.green, light.blue));
        // All-zero FFT data still gives a top channel of 12, which is 255*5/100 = 12.75 truncated.
        assertEquals(12, max);
    }
}
