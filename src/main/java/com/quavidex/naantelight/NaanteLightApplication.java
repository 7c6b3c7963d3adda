package com.quavidex.naantelight;

import android.app.Activity;
import android.app.Application;

import com.quavidex.naantelight.ble.BleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: set as the instance before anything reads Constants, keeps the open screens
 * and starts BleManager.
 */
public class NaanteLightApplication extends Application {
    private static NaanteLightApplication instance;
    private final List<Activity> mActivities = new ArrayList<>();

    public static NaanteLightApplication getInstance() {
        return instance;
    }

    public static NaanteLightApplication getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BleManager.init(this);
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * No newer version is ever looked up, so there is no update to show.
     */
    public boolean isAPKUpdate() {
        return false;
    }
}
