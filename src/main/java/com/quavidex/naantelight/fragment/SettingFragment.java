/*
 * Shows and stores the user's light settings: auto-on at connect, auto-off at disconnect, the call
 * option, the shake effect, plus the app version and the BLE connection count. Saved preferences
 * are read into the switches and shake ticks at start, and each change is saved to
 * SharePreferecnceUtil; the two connection switches also send the device both flags in one call.
 * Turning on the call option first asks for READ_PHONE_STATE and stores it only when granted. The
 * base fragment is given mStatus and fills it through setConnectStatus.
 */
package com.quavidex.naantelight.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.baselibrary.utils.DensityUtil;
import com.quavidex.baselibrary.widget.SwitchView;
import com.quavidex.naantelight.NaanteLightApplication;
import com.quavidex.naantelight.R;
import com.quavidex.naantelight.activity.AboutActivity;
import com.quavidex.naantelight.activity.ConnectDeviceActivity;
import com.quavidex.naantelight.entity.DeviceEntity;
import com.quavidex.naantelight.utils.AppUtils;
import com.quavidex.naantelight.utils.Constants;
import com.quavidex.naantelight.utils.SharePreferecnceUtil;

import io.reactivex.functions.Consumer;

public class SettingFragment extends BaseFragment {

    @BindView(R.id.sv_switch)
    SwitchView mConnectSwitch;
    @BindView(R.id.sv_disconnect_switch)
    SwitchView mDisconnectSwitch;
    @BindView(R.id.sv_phone_switch)
    SwitchView mPhoneSwitch;
    @BindView(R.id.img_no)
    ImageView mImgNo;
    @BindView(R.id.img_random)
    ImageView mImgRandom;
    @BindView(R.id.img_colorful)
    ImageView mImgColorful;
    @BindView(R.id.tv_version)
    TextView mVersion;
    @BindView(R.id.tv_status)
    TextView mStatus;
    @BindView(R.id.tv_no)
    TextView mNo;
    @BindView(R.id.tv_random)
    TextView mRandom;
    @BindView(R.id.tv_colorful)
    TextView mColorful;
    /**
     * Text shown in mVersion: the update notice or "v" plus the app version.
     */
    private String version;

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        initUI();
    }


    private void initUI() {
        getTopTitleBar().setTitle(R.string.tab_settings);
        initSwitch();
        initShakeType();
        initVersion();
    }

    private void initVersion() {
        // When an update is available the label becomes a 9sp badge with 7dp side padding;
        // otherwise it is plain 15sp text with no background or padding.
        if (NaanteLightApplication.getApplication().isAPKUpdate()) {
            version = getString(R.string.update_new);
            mVersion.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_update_new));
            mVersion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            mVersion.setPadding(DensityUtil.dp2px(7), 0, DensityUtil.dp2px(7), 0);
        } else {
            mVersion.setBackground(null);
            version = "v" + AppUtils.getInstance().getVersion();
            mVersion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mVersion.setPadding(0, 0, 0, 0);
        }
        mVersion.setText(version);
    }

    @Override
    protected void onShowFragment(boolean show) {
        super.onShowFragment(show);
        // Asks again for the phone permission each time the screen is shown while the call switch
        // is on; no callback is given, so nothing is stored here.
        if (show && mPhoneSwitch.isOpened()) {
            checkPermission(Manifest.permission.READ_PHONE_STATE);
        }
    }

    private void initSwitch() {
        mConnectSwitch.setOpened(SharePreferecnceUtil.getLedAutoOnConnnected(getActivity()));
        mDisconnectSwitch.setOpened(SharePreferecnceUtil.getLedAutoOffDisConnnected(getActivity()));
        mPhoneSwitch.setOpened(SharePreferecnceUtil.getCall(getActivity()));
        // Listeners are set after the stored states are applied to the switches.
        mConnectSwitch.setOnStateChangedListener(getConnectListener());
        mDisconnectSwitch.setOnStateChangedListener(getDisconnectListener());
        mPhoneSwitch.setOnStateChangedListener(getPhoneListener());

    }

    private void initShakeType() {
        String shakeType = SharePreferecnceUtil.getShakeType();
        // Ticks and selects only the row that matches the stored type; any other value leaves all
        // three unticked.
        if (shakeType.equals(Constants.SHAKE_NONE)) {
            mImgNo.setVisibility(View.VISIBLE);
            mNo.setSelected(true);
        } else if (shakeType.equals(Constants.SHAKE_RANDOM)) {
            mImgRandom.setVisibility(View.VISIBLE);
            mRandom.setSelected(true);
        } else if (shakeType.equals(Constants.SHAKE_SEVEN)) {
            mImgColorful.setVisibility(View.VISIBLE);
            mColorful.setSelected(true);
        }
    }

    private SwitchView.OnStateChangedListener getDisconnectListener() {
        return new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                SharePreferecnceUtil.setLedAutoOffDisConnnected(getActivity(), true);
                // The device gets both flags at once: first the disconnect auto-off, then the
                // connect auto-on read back from preferences; e.g. with connect auto-on stored
                // true this sends (true, true).
                mBleManager.setLightAutoOnConnected(true, SharePreferecnceUtil.getLedAutoOnConnnected(getActivity()));
            }

            @Override
            public void toggleToOff(SwitchView view) {
                SharePreferecnceUtil.setLedAutoOffDisConnnected(getActivity(), false);
                mBleManager.setLightAutoOnConnected(false, SharePreferecnceUtil.getLedAutoOnConnnected(getActivity()));
            }
        };
    }

    private SwitchView.OnStateChangedListener getConnectListener() {
        return new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                SharePreferecnceUtil.setLedAutoOnConnnected(getActivity(), true);
                // Here the order is the same but this switch supplies the second flag; with
                // disconnect auto-off stored false, turning this on sends (false, true).
                mBleManager.setLightAutoOnConnected(SharePreferecnceUtil.getLedAutoOffDisConnnected(getActivity()), true);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                SharePreferecnceUtil.setLedAutoOnConnnected(getActivity(), false);
                mBleManager.setLightAutoOnConnected(SharePreferecnceUtil.getLedAutoOffDisConnnected(getActivity()), false);
            }
        };
    }

    private SwitchView.OnStateChangedListener getPhoneListener() {
        return new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The switch stays on while the request is pending; getPhoneResources either saves
                // the setting or turns the switch back off.
                checkPermission(getPhoneResources(), Manifest.permission.READ_PHONE_STATE);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                SharePreferecnceUtil.setCall(getActivity(), false);
            }
        };
    }

    private Consumer<Boolean> getPhoneResources() {
        return new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                // A result arriving after the fragment is destroyed is ignored, so views and the
                // activity are not touched.
                if (mDestroy) return;
                if (granted) {
                    SharePreferecnceUtil.setCall(getActivity(), true);
                } else {
                    // A denied request reverts the switch without saving, so the stored call
                    // option stays unchanged.
                    mPhoneSwitch.setOpened(false);
                }
            }
        };
    }

    @OnClick({R.id.rl_colorful, R.id.rl_random, R.id.rl_no, R.id.rl_device_connect, R.id.rl_about})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_colorful:
                onShakeClick(Constants.SHAKE_SEVEN);
                break;
            case R.id.rl_random:
                onShakeClick(Constants.SHAKE_RANDOM);
                break;
            case R.id.rl_no:
                onShakeClick(Constants.SHAKE_NONE);
                break;
            case R.id.rl_device_connect:
                ConnectDeviceActivity.startActivity(mContext, 0);
                break;
            case R.id.rl_about:
                AboutActivity.startActivity(getActivity());
                break;
            default:
                break;
        }
    }

    private void onShakeClick(String type) {
        // Updates the ticks first and then saves the choice, so the screen and the preference
        // match.
        onChangeShakeSelect(type);
        SharePreferecnceUtil.setShakeType(type);
    }

    private void onChangeShakeSelect(String type) {
        // Each of the three rows is visible and selected only when type is its constant, so one
        // click leaves a single row ticked.
        mImgNo.setVisibility(type == Constants.SHAKE_NONE ? View.VISIBLE : View.INVISIBLE);
        mNo.setSelected(type == Constants.SHAKE_NONE);
        mImgColorful.setVisibility(type == Constants.SHAKE_SEVEN ? View.VISIBLE : View.INVISIBLE);
        mColorful.setSelected(type == Constants.SHAKE_SEVEN);
        mImgRandom.setVisibility(type == Constants.SHAKE_RANDOM ? View.VISIBLE : View.INVISIBLE);
        mRandom.setSelected(type == Constants.SHAKE_RANDOM);
    }


    @Override
    protected TextView getTextView2ShowConnectStatus() {
        return mStatus;
    }

    @Override
    protected void setConnectStatus(TextView textView, DeviceEntity entity) {
        // Any null among the manager, view or entity leaves the current text unchanged; the entity
        // is not used past this check.
        if (mBleManager == null) return;
        if(textView == null)return;
        if(entity == null)return;
        // 已连接设备的数量
        int connectedNum = mBleManager.getConnectedNum();
        String status = "";
        if (connectedNum == 0) {
            status = getString(R.string.ble_status_unconnected);
        } else {
            // Example: with two connected devices the text is the connected string followed by
            // "(2)".
            status = getString(R.string.ble_status_connected) + "(" + connectedNum + ")";
        }
        textView.setText(status);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_set;
    }

}
