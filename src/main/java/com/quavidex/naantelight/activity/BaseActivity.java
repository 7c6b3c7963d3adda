/*
 * Base class for every screen. onCreate first reads the app status from AppUtils; when it is
 * STATUS_FORCE_KILLED, it relaunches through SplashActivity and skips all setup. Otherwise it
 * subscribes to BleManager as a java.util.Observer, inflates the subclass layout, binds views and
 * then calls initAllMembersData, in that order so subclasses see bound views. BleManager
 * notifications are dispatched to the overridable onScanResultLists and onBleConnectStatus hooks.
 * onDestroy undoes each registration and sets mDestroy, which subclasses and callbacks check so
 * they can ignore late events.
 */
package com.quavidex.naantelight.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quavidex.AnalyseUtil;
import com.quavidex.baselibrary.utils.DebugLog;
import com.quavidex.baselibrary.utils.TitleBarImpl;
import com.quavidex.baselibrary.widget.TitleBar;
import com.quavidex.naantelight.NaanteLightApplication;
import com.quavidex.naantelight.R;
import com.quavidex.naantelight.ble.BleManager;
import com.quavidex.naantelight.ble.ProtocolBtLight;
import com.quavidex.naantelight.entity.DeviceEntity;
import com.quavidex.naantelight.entity.ObserverEntity;
import com.quavidex.naantelight.utils.AppUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 所有activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity implements Observer {
    /**
     * Stays null when onCreate took the restart path, which is why onDestroy checks it.
     */
    protected BleManager mBleManager;
    private TitleBarImpl titleBarUtil;
    /**
     * Set only in onDestroy; subclasses and callbacks read it to drop work for a finished screen.
     */
    public boolean mDestroy = false;
    private BaseActivity mContext;
    private RxPermissions rxPermissions;
    private Unbinder mUnbinder;
    private boolean isRestartApp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the two AppUtils statuses are handled; any other value leaves isRestartApp false and
        // setup continues.
        int appStatus = AppUtils.getInstance().getAppStatus();
        switch (appStatus) {
            case AppUtils.STATUS_NORMAL:
                isRestartApp = false;
                break;
            case AppUtils.STATUS_FORCE_KILLED:
                isRestartApp = true;
                restartApp();
                break;
        }

        if (isRestartApp) return;

        mBleManager = BleManager.getInstance();
        mBleManager.addObserver(this);
        setContentView(getContentViewId());

        // Must come after setContentView, since binding looks up views in the inflated layout, and
        // before initAllMembersData, which uses the bound fields.
        mUnbinder = ButterKnife.bind(this); //绑定初始化
        initAllMembersData(savedInstanceState);
        NaanteLightApplication.getInstance().addActivity(this);
        mContext = this;
    }

    protected void restartApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        // The splash screen receives START_LAUNCH_ACTION set to STATUS_FORCE_KILLED, and this
        // screen finishes.
        intent.putExtra(AppUtils.START_LAUNCH_ACTION, AppUtils.STATUS_FORCE_KILLED);
        startActivity(intent);
        finish();
    }

    protected abstract int getContentViewId();

    protected abstract void initAllMembersData(Bundle savedInstanceState);

    /**
     * Subclasses may return a Handler for protocol events; the default null is passed to
     * registerProtocol unchanged.
     */
    protected Handler getBleHandler() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration repeats on every resume, using the handler from getBleHandler.
        mBleManager.registerProtocol(ProtocolBtLight.class, getBleHandler());
        AnalyseUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyseUtil.onPause(this);
    }

    /**
     * Creates the TitleBarImpl on first use and sets light status-bar mode once; later calls reuse
     * the same instance.
     */
    public TitleBar getTopTitleBar() {
        if (titleBarUtil == null) {
            titleBarUtil = new TitleBarImpl(this);
            TitleBarImpl.StatusBarLightMode(this);
        }
        return titleBarUtil.getTopTitleBar();
    }

    public void setFlagTranslucentStatus() {
        if (titleBarUtil == null) {
            titleBarUtil = new TitleBarImpl(this);
            TitleBarImpl.StatusBarLightMode(this);
        }
        titleBarUtil.setFlagTranslucentStatus();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Assumes every notification carries an ObserverEntity, whose type is mapped to a
        // BleManager.Message.
        ObserverEntity observer = (ObserverEntity) arg;
        BleManager.Message message = BleManager.Message.valueOf(observer.type);
        if (message == null) {
            DebugLog.d("Notify message from BleManger: NULL");
        }
        // Only scan results and connection status are forwarded, with obj cast to the type each
        // hook expects; other messages are dropped.
        if (message == BleManager.Message.SCAN_RESULT)
            onScanResultLists((ArrayList<DeviceEntity>) observer.obj);
        else if (message == BleManager.Message.CONNECT_STATUS)
            onBleConnectStatus((DeviceEntity) observer.obj);
    }

    protected void onScanResultLists(ArrayList<DeviceEntity> device) {
    }

    protected void onBleConnectStatus(DeviceEntity device) {
    }

    @Override
    protected void onDestroy() {
        // The checks below cover the restart path, where mBleManager and mUnbinder were never set.
        if (mContext == this) {
            mContext = null;
        }
        if (mBleManager != null)
            mBleManager.deleteObserver(this);
        NaanteLightApplication.getInstance().removeActivity(this);
        mDestroy = true;
        if (mUnbinder != null) {
            // Unbinding nulls the bound view fields, so subclasses must use their views before
            // calling super.onDestroy.
            mUnbinder.unbind();
            mUnbinder = null;
        }
        if (titleBarUtil != null) {
            titleBarUtil.onDestroy();
            titleBarUtil = null;
        }
        super.onDestroy();
    }

    @SuppressLint("CheckResult")
    public void checkPermission(Consumer<Boolean> consumer, String... permissions) {
        // Created lazily and reused, so all later requests share one instance.
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        // The consumer receives true only when all requested permissions are granted; errors from
        // the stream are just printed.
        rxPermissions.request(permissions).subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    @SuppressLint("CheckResult")
    public void checkPermission(String... permissions) {
        // Uses the default consumer from getConsumerAccept, which subclasses can override.
        checkPermission(getConsumerAccept(), permissions);
    }

    protected Consumer<Boolean> getConsumerAccept() {
        return new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // Drops the result if the screen was destroyed while the request was pending.
                if (mDestroy) return;
                if (aBoolean) {
                } else {
                }
            }
        };
    }

    public void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system details page for this app's own package, so the user can grant
                // permissions by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }
}
