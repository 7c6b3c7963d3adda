/*
 * Drives the colour tab and the effects tab of the main screen through taps, synthetic touches and
 * seek bar callbacks. It then checks the frames that StandInLight recorded: the colour sent, the
 * effect, position and speed fields, and the frame count per command. Every test starts from
 * startMain, so the light is already connected. Counts are taken just before an action and
 * compared just after it, so frames sent during startup do not matter.
 */
package com.quavidex.naantelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.quavidex.baselibrary.widget.CircularColor;
import com.quavidex.baselibrary.widget.HSVColorPickerView;
import com.quavidex.naantelight.activity.MainActivity;
import com.quavidex.naantelight.ble.BleManager;
import com.quavidex.naantelight.ble.ProtocolBtLight;
import com.quavidex.naantelight.fragment.ModeFragment;
import com.quavidex.naantelight.host.Phone;
import com.quavidex.naantelight.utils.SharePreferecnceUtil;
import com.quavidex.naantelight.utils.TextUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Colour and brightness, and light effects. */
public class ColourModeTest extends AppTest {
    /**
     * Builds a single-pointer event with its down time and event time both set to now and no meta
     * state, and hands it straight to the view's dispatch, bypassing the activity.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void presetTileSendsItsColourAndShowsItsHook() {
        MainActivity main = startMain();
        // Tile re2 sends FF7A00 and shows its hook; choosing tile re6 then hides that hook, so
        // only the chosen tile stays marked.
        Phone.tap(main.findViewById(R.id.re2));
        assertEquals("FF7A00", light.color());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_hook2).getVisibility());
        Phone.tap(main.findViewById(R.id.re6));
        assertEquals("0000FF", light.color());
        assertEquals(View.GONE, main.findViewById(R.id.img_hook2).getVisibility());
    }

    @Test
    public void dragSendsEverySeventhColourAndTheReleaseLeavesTheLightAtTheDisk() {
        MainActivity main = startMain();
        HSVColorPickerView disk = main.findViewById(R.id.colorPickerDisk);
        // Touches start at the disk's centre and move outwards by (10, 4) on each step.
        float c = disk.getWidth() / 2f;
        int before = light.framesOf(ProtocolBtLight.CMD_COLOR);
        touch(disk, MotionEvent.ACTION_DOWN, c, c);
        for (int i = 1; i <= 9; i++) {
            touch(disk, MotionEvent.ACTION_MOVE, c + i * 10, c + i * 4);
        }
        // Nine moves add exactly one colour frame, so the drag is thinned out rather than sent on
        // every move.
        assertEquals(before + 1, light.framesOf(ProtocolBtLight.CMD_COLOR));
        // The release sends the colour shown in the preview circle and also stores it for this
        // MAC.
        touch(disk, MotionEvent.ACTION_UP, c + 100, c + 40);
        String shown = TextUtil.Color2String(((CircularColor) main.findViewById(R.id.img_picker_color)).getPaintColor());
        assertEquals(shown, light.color());
        assertEquals(shown, SharePreferecnceUtil.getRGBBright(MAC));

        // A tap without any movement also sends the colour that the disk reports at that point.
        touch(disk, MotionEvent.ACTION_DOWN, c, c - 50);
        touch(disk, MotionEvent.ACTION_UP, c, c - 50);
        assertEquals(TextUtil.Color2String(disk.getColor()), light.color());
    }

    @Test
    public void brightnessSendsOnTheFilterAndOnRelease() {
        MainActivity main = startMain();
        SeekBar bar = main.findViewById(R.id.seekBar_brightness);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Tracking is started by calling the listener directly, because setProgress alone does not
        // simulate a finger.
        listener.onStartTrackingTouch(bar);
        int before = light.framesOf(ProtocolBtLight.CMD_COLOR);
        // Progress 49 sends nothing while 48 does. The expected values equal 0xFF scaled by the
        // progress percent and truncated: 255*48/100 = 122 = 0x7A and 255*50/100 = 127 = 0x7F.
        bar.setProgress(49);
        assertEquals(before, light.framesOf(ProtocolBtLight.CMD_COLOR));
        bar.setProgress(48);
        assertEquals("7A7A7A", light.color());
        bar.setProgress(50);
        listener.onStopTrackingTouch(bar);
        // The release value is checked only after a 100 ms advance.
        Phone.advance(100);
        assertEquals("7F7F7F", light.color());
    }

    @Test
    public void powerOffSendsBlackAndCoversAndOnRestoresTheSavedColour() {
        MainActivity main = startMain();
        // re1 is chosen first to give a known colour, FF0000, for power-on to restore.
        Phone.tap(main.findViewById(R.id.re1));
        Phone.tap(main.findViewById(R.id.cb_power));
        assertEquals("000000", light.color());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cover_bg).getVisibility());
        assertFalse(main.findViewById(R.id.colorPickerDisk).isEnabled());
        // While the power is off, a tile tap leaves the light black.
        Phone.tap(main.findViewById(R.id.re2));
        assertEquals("000000", light.color());
        Phone.tap(main.findViewById(R.id.cb_power));
        assertEquals("FF0000", light.color());
        assertTrue(main.findViewById(R.id.seekBar_brightness).isEnabled());
    }

    @Test
    public void gradientResendsEveryTenSecondsUntilTheTabHides() {
        MainActivity main = startMain();
        Phone.tap(main.findViewById(R.id.rb_mode));
        GridView grid = main.findViewById(R.id.gridView);
        // Item clicks are fired on the grid directly, with a null view and with the position and
        // id equal.
        grid.performItemClick(null, 6, 6);
        Phone.idle();
        // Item 6 gives position byte 0x84; item 3 gives 0x20, together with effect 1 and speed 7.
        assertEquals(0x84, light.fadePosition);
        grid.performItemClick(null, 3, 3);
        Phone.idle();
        assertEquals(0x20, light.fadePosition);
        assertEquals(1, light.fadeEffect);
        assertEquals(7, light.fadeSpeed);
        int sent = light.framesOf(ProtocolBtLight.CMD_FADE);
        // Ten seconds later, exactly one more fade frame has been sent.
        Phone.advance(10000);
        assertEquals(sent + 1, light.framesOf(ProtocolBtLight.CMD_FADE));
        // Leaving for the settings tab stops the resend, and a further 20 seconds add no frame.
        Phone.tap(main.findViewById(R.id.rb_setting));
        Phone.advance(20000);
        assertEquals(sent + 1, light.framesOf(ProtocolBtLight.CMD_FADE));
    }

    @Test
    public void strobeIsOffsetByElevenAndACoolCellStopsTheResend() {
        MainActivity main = startMain();
        Phone.tap(main.findViewById(R.id.rb_mode));
        ((GridView) main.findViewById(R.id.gridView_strobe)).performItemClick(null, 0, 0);
        Phone.idle();
        // Strobe item 0 is stored as position 11 and sent with effect 2, position byte 0xFE and
        // speed 3.
        assertEquals(11, BleManager.getInstance().getPosition());
        assertEquals(2, light.fadeEffect);
        assertEquals(0xFE, light.fadePosition);
        assertEquals(3, light.fadeSpeed);
        ((GridView) main.findViewById(R.id.gridView_cool)).performItemClick(null, 4, 4);
        int sent = light.framesOf(ProtocolBtLight.CMD_FADE);
        Phone.advance(20000);
        assertEquals(5, light.horseMode);
        assertEquals(sent, light.framesOf(ProtocolBtLight.CMD_FADE));
    }

    @Test
    public void coolPreviewsKeepTheirImagesWhenTheSystemRebuildsTheMainScreen() {
        startMain();
        Bundle saved = new Bundle();
        // Runs a second MainActivity through save and destroy to fill the bundle, then builds a
        // fresh activity from it, as the system does after killing the screen.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().saveInstanceState(saved).destroy();
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        int found = 0;
        // Among the restored fragments there must be exactly one ModeFragment, and the first frame
        // of its first cool animation must still hold a bitmap that has not been recycled.
        for (Fragment fragment : back.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ModeFragment) {
                found++;
                AnimationDrawable cool = ((ModeFragment) fragment).getHorseAnim().get(0);
                assertFalse(((BitmapDrawable) cool.getFrame(0)).getBitmap().isRecycled());
            }
        }
        assertEquals(1, found);
    }

    @Test
    public void fadePatternsAndBinaryToHex() {
        startMain();
        BleManager ble = BleManager.getInstance();
        // BToH drops leading zeros: 00000010 gives 2, and all zeros give 0.
        assertEquals("84", ble.BToH("10000100"));
        assertEquals("2", ble.BToH("00000010"));
        assertEquals("0", ble.BToH("00000000"));
        // With speed 4, setFadeColor maps position 18 to byte 0x01 and position 25 to 0x00; the
        // single-byte form sets speed 9 with effect 1.
        ble.setFadeColor(18, (byte) 4);
        assertEquals(0x01, light.fadePosition);
        ble.setFadeColor(25, (byte) 4);
        assertEquals(0x00, light.fadePosition);
        ble.setFadeColor((byte) 9);
        assertEquals(9, light.fadeSpeed);
        assertEquals(1, light.fadeEffect);
    }
}
