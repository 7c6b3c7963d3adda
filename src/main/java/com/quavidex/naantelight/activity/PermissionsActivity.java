/*
 * Shows the user agreement and privacy consent screen. The tip text gets two clickable spans that
 * open SkillsActivity with the agreement or the privacy title. Confirming records consent and then
 * routes on saved devices. If any device is stored, the devices are loaded into BleManager's cache
 * and MainActivity opens; otherwise ConnectDeviceActivity opens. Declining and confirming both end
 * this screen.
 */
package com.quavidex.naantelight.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.ble.BleManager;
import com.quavidex.naantelight.entity.DeviceEntity;
import com.quavidex.naantelight.utils.SharePreferecnceUtil;

import java.util.ArrayList;

public class PermissionsActivity extends BaseActivity {

    @BindView(R.id.user_agreement)
    TextView mUserAgreementTip;
    /**
     * Span that forwards clicks to its listener and draws its text blue with no underline,
     * replacing the default link look.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.blue));
            ds.setUnderlineText(false);
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SkillsActivity.startActivity(PermissionsActivity.this, getString(R.string.user_agree));
        }
    };

    private View.OnClickListener clickListenerPrivacy = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SkillsActivity.startActivity(PermissionsActivity.this, getString(R.string.user_privacy));
        }
    };

    /**
     * Listener that does nothing, used for the span on the trailing space.
     */
    private View.OnClickListener clickListenerNoUse = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_permissions;
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PermissionsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {

        initPrivacyPolicy();
        getTopTitleBar();
    }

    @SuppressLint("CheckResult")
    private void initPermission() {
        // A null or empty device list sends the user to ConnectDeviceActivity instead.
        ArrayList<DeviceEntity> devices = SharePreferecnceUtil.getMacAddressJsonData(this);
        if (devices != null && devices.size() > 0) {
            BleManager.getInstance().setMacAddrSp2Cache(devices);
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, ConnectDeviceActivity.class));
        }
        finish();
    }

    /**
     * Each phrase is located with indexOf, and its span runs from that start to start plus the
     * phrase length. Example: a phrase found at 9 with length 14 gives the span 9 to 23. If either
     * phrase is missing, its start is -1, the method returns, and the tip keeps its layout text
     * with no links.
     */
    private void initPrivacyPolicy() {
        String priPolicy = getString(R.string.user_agree_tip) + " ";
        String userAgree = getString(R.string.user_agreement);
        String userPrivacy = getString(R.string.user_privacies);
        int agreeStartIndex = priPolicy.indexOf(userAgree);
        int agreeEndIndex = agreeStartIndex + userAgree.length();
        int privacyStartIndex = priPolicy.indexOf(userPrivacy);
        int privacyEndIndex = privacyStartIndex + userPrivacy.length();
        if (agreeStartIndex < 0 || agreeEndIndex < 0 || privacyStartIndex < 0 || privacyEndIndex < 0) {
            return;
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(priPolicy);
        spannableStringBuilder.setSpan(new Clickable(clickListener), agreeStartIndex, agreeEndIndex, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new Clickable(clickListenerPrivacy), privacyStartIndex, privacyEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Covers only the final character, which is the space appended above, with a span whose
        // click does nothing.
        spannableStringBuilder.setSpan(new Clickable(clickListenerNoUse), priPolicy.length() - 1, priPolicy
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mUserAgreementTip.setText(spannableStringBuilder);
        // The transparent highlight hides the colored box that would flash when a span is tapped.
        // LinkMovementMethod is what lets the spans receive clicks at all.
        mUserAgreementTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mUserAgreementTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick({R.id.btn_unconfirm, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_unconfirm:
                finish();
                break;
            case R.id.btn_confirm:
                // Consent is stored before navigating away. initPermission then finishes this
                // screen.
                SharePreferecnceUtil.setPermissionConfirm();
                initPermission();
                break;
        }
    }
}
