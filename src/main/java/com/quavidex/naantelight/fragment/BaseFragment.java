/*
 * Base for the app's screens: it attaches to a BaseActivity host, inflates the subclass layout,
 * binds its views with ButterKnife and subscribes to the shared BleManager as an observer.
 * Becoming visible registers the light protocol with the subclass's BLE handler. Connection-status
 * notifications become text on a TextView the subclass supplies, followed by a hook call.
 * Subclasses supply the layout id and their setup in initAllMembersData, which runs inside
 * onCreateView after binding. onDestroy unsubscribes and releases the bindings and the title bar.
 */
package com.quavidex.naantelight.fragment;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quavidex.baselibrary.utils.TitleBarImpl;
import com.quavidex.baselibrary.widget.TitleBar;
import com.quavidex.naantelight.R;
import com.quavidex.naantelight.activity.BaseActivity;
import com.quavidex.naantelight.ble.BleManager;
import com.quavidex.naantelight.ble.ProtocolBtLight;
import com.quavidex.naantelight.entity.DeviceEntity;
import com.quavidex.naantelight.entity.ObserverEntity;

import io.reactivex.functions.Consumer;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseFragment extends Fragment implements Observer {
    protected View mViewRoot;
    /**
     * Mirrors getUserVisibleHint, but is updated only after onShowFragment has run.
     */
    protected boolean isVisible;
    private TitleBarImpl titleBarUtil;
    protected BaseActivity mBaseActivity;
    private Unbinder mUnbinder;
    protected BleManager mBleManager;
    protected Context mContext;
    /**
     * Last connection status received through update; null until the first CONNECT_STATUS message.
     */
    private DeviceEntity mConnectStatus;
    protected boolean mDestroy = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other Activity makes this cast throw.
        this.mBaseActivity = (BaseActivity) context;
        mContext = mBaseActivity;
        this.mBleManager = BleManager.getInstance();
    }

    /**
     * Delegates to the host, and does nothing before onAttach has set the activity.
     */
    protected void checkPermission(String... permissions) {
        if (mBaseActivity != null) {
            mBaseActivity.checkPermission(permissions);
        }
    }

    protected void checkPermission(Consumer<Boolean> consumer, String... permissions) {
        if (this.mBaseActivity != null) {
            this.mBaseActivity.checkPermission(consumer, permissions);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mBleManager = BleManager.getInstance();
        // Subscribes to the shared BleManager singleton so that update receives its notifications.
        mBleManager.addObserver(this);
        this.mViewRoot = inflater.inflate(getContentViewId(), container, false);
        // Binding happens before initAllMembersData, so the subclass finds its bound fields filled
        // in.
        mUnbinder = ButterKnife.bind(this, mViewRoot);
        initAllMembersData(savedInstanceState);
        return mViewRoot;
    }

    public TitleBar getTopTitleBar() {
        // Created on first use from mViewRoot, so this must only be called once onCreateView has
        // inflated the layout.
        if (titleBarUtil == null) {
            titleBarUtil = new TitleBarImpl(mBaseActivity, mViewRoot);
        }
        return titleBarUtil.getTopTitleBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDestroy = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called before isVisible is updated, so an override still reads the previous visibility.
        onShowFragment(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    protected void onShowFragment(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Runs only on becoming visible, and passes whatever getBleHandler returns, which is
            // null unless a subclass overrides it.
            if (mBleManager != null) {
                mBleManager.registerProtocol(ProtocolBtLight.class, getBleHandler());
            }
        }
    }

    /**
     * Handler handed to registerProtocol each time the fragment becomes visible; null by default.
     */
    protected Handler getBleHandler() {
        return null;
    }

    public abstract int getContentViewId();

    protected abstract void initAllMembersData(Bundle savedInstanceState);

    @Override
    public void onDestroy() {
        if (mBleManager != null) {
            mBleManager.deleteObserver(this);
        }
        // unbind throws if called twice, so the reference is dropped right after the single call.
        if (mUnbinder != null) {
            this.mUnbinder.unbind();
            this.mUnbinder = null;
        }
        if (titleBarUtil != null) {
            this.titleBarUtil.onDestroy();
            this.titleBarUtil = null;
        }
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        ObserverEntity observerEntity = (ObserverEntity) arg;
        // Every other message type is ignored here.
        if (BleManager.Message.valueOf(observerEntity.type) == BleManager.Message.CONNECT_STATUS) {
            mConnectStatus = (DeviceEntity) observerEntity.obj;
            // The status is stored first, then shown on the subclass's TextView (skipped when that
            // returns null), and finally passed to onBleConnectStatus.
            setConnectStatus(getTextView2ShowConnectStatus(), mConnectStatus);
            onBleConnectStatus(mConnectStatus);
        }
    }

    protected TextView getTextView2ShowConnectStatus() {
        return null;
    }

    protected void onBleConnectStatus(DeviceEntity entity) {

    }


    /**
     * Maps status codes to text: saved (STATUS_HISTORY) and disconnected show disconnected,
     * connecting shows reconnecting and connected shows connected. Any other code, a null view or
     * a null entity leaves the text unchanged.
     */
    protected void setConnectStatus(TextView connectStatus, DeviceEntity deviceEntity) {
        if (connectStatus != null && deviceEntity != null) {
            if (deviceEntity.getStatus() == DeviceEntity.STATUS_HISTORY) {
                connectStatus.setText(R.string.ble_status_disconnected);
            } else if (deviceEntity.getStatus() == BluetoothProfile.STATE_CONNECTING) {
                connectStatus.setText(R.string.ble_status_reconnecting);
            } else if (deviceEntity.getStatus() == BluetoothProfile.STATE_CONNECTED) {
                connectStatus.setText(R.string.ble_status_connected);
            } else if (deviceEntity.getStatus() == BluetoothProfile.STATE_DISCONNECTED) {
                connectStatus.setText(R.string.ble_status_disconnected);
            }
        }
    }
}
