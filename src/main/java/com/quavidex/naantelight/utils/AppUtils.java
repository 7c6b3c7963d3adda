/*
 * Keeps one lazily created AppUtils whose status starts at STATUS_FORCE_KILLED and changes only
 * through setAppStatus. It also offers a static time-based click debouncer and a lookup of the
 * installed version name through the application's PackageManager.
 */
package com.quavidex.naantelight.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quavidex.naantelight.NaanteLightApplication;

public class AppUtils {
    public static final String START_LAUNCH_ACTION = "start_launch_action";
    public final static int STATUS_NORMAL = 0;
    public final static int STATUS_FORCE_KILLED = 1;
    private int appStatus = STATUS_FORCE_KILLED;
    private static AppUtils appStatusManager;
    /**
     * The first call creates the instance and later calls return that same object, so a status set
     * by one caller is seen by all.
     */
    public static AppUtils getInstance() {
        if (null == appStatusManager) {
            appStatusManager = new AppUtils();
        }
        return appStatusManager;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int status) {
        appStatus = status;
    }
    private static long lastClickTime;

    /**
     * Returns false and records the time only when more than millisecond ms have passed since the
     * last accepted call; otherwise it returns true and leaves the timestamp alone. With 500 and
     * calls at t, t+300 and t+600, the results are false, true, false.
     */
    public static boolean isDoubleClick(long millisecond) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD > millisecond) {
            lastClickTime = time;
            return false;
        }
        return true;
    }
    public String getVersion() {
        try {
            PackageManager manager = NaanteLightApplication.getInstance().getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(NaanteLightApplication.getInstance().getApplicationContext().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a null application instance, gives an empty string instead
            // of a version name.
            return "";
        }
    }

}
