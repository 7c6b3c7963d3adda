/*
 * Robolectric tests of the app's entry flow. They cover the first-start consent screen and where
 * confirming or declining leads, and the linked agreement texts shown in SkillsActivity. They
 * check that MainActivity's tabs and pager follow each other and that BleManager's observer count
 * is unchanged after a recreate. They also cover About, the two-press back exit, and a screen
 * built directly, as after a killed process, sending the user back through SplashActivity. Each
 * test starts through Phone.start or the inherited startMain and follows newly started screens
 * with Phone.next.
 */
package com.quavidex.naantelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.quavidex.baselibrary.widget.TitleBar;
import com.quavidex.naantelight.activity.AboutActivity;
import com.quavidex.naantelight.activity.ConnectDeviceActivity;
import com.quavidex.naantelight.activity.MainActivity;
import com.quavidex.naantelight.activity.PermissionsActivity;
import com.quavidex.naantelight.activity.SkillsActivity;
import com.quavidex.naantelight.activity.SplashActivity;
import com.quavidex.naantelight.ble.BleManager;
import com.quavidex.naantelight.host.Phone;
import com.quavidex.naantelight.utils.AppUtils;
import com.quavidex.naantelight.utils.SharePreferecnceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Consent, the agreement texts, tabs, About and leaving. */
public class StartTest extends AppTest {
    @Test
    public void firstStartAsksConsentAndConfirmWithoutLightsOpensConnect() {
        // With nothing saved, a start lands on the consent screen; confirming saves the flag,
        // finishes it and opens ConnectDeviceActivity, since no lights are saved.
        PermissionsActivity consent = Phone.start();
        assertNotNull(consent);
        Phone.tap(consent.findViewById(R.id.btn_confirm));
        assertTrue(SharePreferecnceUtil.isPermissionConfirm());
        assertTrue(consent.isFinishing());
        assertTrue(Phone.next() instanceof ConnectDeviceActivity);
    }

    @Test
    public void declineEndsTheScreenAndLaterStartsSkipConsent() {
        PermissionsActivity consent = Phone.start();
        // Declining finishes without opening anything and leaves the flag unset, so the next start
        // shows consent again; once the flag is set, a start goes straight to the connect screen.
        Phone.tap(consent.findViewById(R.id.btn_unconfirm));
        assertTrue(consent.isFinishing());
        assertNull(Phone.next());
        assertTrue(Phone.start() instanceof PermissionsActivity);
        SharePreferecnceUtil.setPermissionConfirm();
        assertTrue(Phone.start() instanceof ConnectDeviceActivity);
    }

    @Test
    public void savedLightsStartOnMainAndReconnect() {
        // With saved lights the start is expected to land on MainActivity with the light already
        // connected again.
        assertTrue(startMain() instanceof MainActivity);
        assertTrue(light.isConnected());
    }

    @Test
    public void consentLinksOpenTheTextTheyName() {
        PermissionsActivity consent = Phone.start();
        Spanned tip = (Spanned) ((TextView) consent.findViewById(R.id.user_agreement)).getText();
        // The agreement text carries three clickable spans, and the second covers exactly the
        // user_privacies string; clicking the first opens SkillsActivity titled user_agree and
        // showing agreement_text.
        ClickableSpan[] spans = tip.getSpans(0, tip.length(), ClickableSpan.class);
        assertEquals(3, spans.length);
        assertEquals(consent.getString(R.string.user_privacies),
                tip.subSequence(tip.getSpanStart(spans[1]), tip.getSpanEnd(spans[1])).toString());
        spans[0].onClick(consent.findViewById(R.id.user_agreement));
        SkillsActivity skills = Phone.next();
        assertEquals(consent.getString(R.string.user_agree), title(skills));
        assertEquals(consent.getString(R.string.agreement_text), ((TextView) skills.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void radioButtonsAndPagesFollowEachOther() {
        MainActivity main = startMain();
        // Tapping a radio button moves the pager (rb_music to page 2, rb_setting to page 3), and
        // moving the pager to page 1 checks rb_mode, so the link works both ways.
        Phone.tap(main.findViewById(R.id.rb_music));
        assertEquals(2, main.getCurrentItem());
        Phone.tap(main.findViewById(R.id.rb_setting));
        assertEquals(3, main.getCurrentItem());
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        assertEquals(R.id.rb_mode, ((android.widget.RadioGroup) main.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
    }

    @Test
    public void aRebuiltMainScreenLeavesNoOldScreensObservingTheLights() {
        MainActivity main = startMain();
        // Recreating MainActivity must leave BleManager's observer count as it was, so what the
        // old instance registered is gone once the new one registers; Phone.idle lets the recreate
        // finish.
        int observers = BleManager.getInstance().countObservers();
        main.recreate();
        Phone.idle();
        assertEquals(observers, BleManager.getInstance().countObservers());
    }

    @Test
    public void aboutShowsTheVersionAndOpensPrivacy() {
        MainActivity main = startMain();
        // About shows Version 1.0.0, its user_privacy row opens SkillsActivity with privacy_text,
        // and the title bar's home view finishes About.
        Phone.tap(main.findViewById(R.id.rl_about));
        AboutActivity about = Phone.next();
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        Phone.tap(about.findViewById(R.id.user_privacy));
        SkillsActivity skills = Phone.next();
        assertEquals(about.getString(R.string.privacy_text), ((TextView) skills.findViewById(R.id.tv_content)).getText().toString());
        Phone.tap(about.findViewById(R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void oneBackPressOnlyShowsTheToastTwoEndTheApp() {
        MainActivity main = startMain();
        // The key events go straight to onKeyDown; the first press only shows key_back_exit as a
        // toast, and a second press right after finishes MainActivity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.key_back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aScreenOfAKilledProcessRestartsThroughSplash() {
        // Building AboutActivity directly, without a start first, is expected to finish it and
        // start SplashActivity; after a normal start AppUtils reports STATUS_NORMAL.
        Activity about = Robolectric.buildActivity(AboutActivity.class).create().get();
        assertTrue(about.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        Phone.start();
        assertEquals(AppUtils.STATUS_NORMAL, AppUtils.getInstance().getAppStatus());
    }

    /**
     * Returns the text of the TitleBar with id title_bar in the given screen; a screen without one
     * throws a NullPointerException here.
     */
    static String title(Activity activity) {
        return ((TitleBar) activity.findViewById(R.id.title_bar)).getTitle().toString();
    }
}
