/*
 * Stand-in for RxPermissions, which is not served: request() emits true when every permission is
 * granted, at once when they already are, else after the system's answer, which a headless
 * fragment receives. The fragment is added with commit(), as a screen may ask from inside a
 * fragment transaction (a pager page's onCreateView); it asks the system once it is created.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity mActivity;
    private final RequestFragment mFragment;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // Plain commit() runs later, so a request made before the fragment is added waits in
            // mWaiting; the library's RxPermissions adds its fragment before the constructor
            // returns.
            manager.beginTransaction().add(fragment, TAG).commit();
        }
        mFragment = fragment;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        PublishSubject<Boolean> subject = PublishSubject.create();
        // The system is asked as soon as request() is called, even with no subscriber; the
        // library's request asks only once its Observable is subscribed.
        mFragment.request(permissions, subject);
        return subject;
    }

    public static class RequestFragment extends Fragment {
        private final Map<Integer, PublishSubject<Boolean>> mSubjects = new HashMap<>();
        private final Map<Integer, String[]> mWaiting = new HashMap<>();
        private int mNextCode = 1;

        void request(String[] permissions, PublishSubject<Boolean> subject) {
            mSubjects.put(mNextCode, subject);
            if (isAdded()) {
                requestPermissions(permissions, mNextCode);
            } else {
                mWaiting.put(mNextCode, permissions);
            }
            mNextCode++;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            for (Map.Entry<Integer, String[]> waiting : mWaiting.entrySet()) {
                requestPermissions(waiting.getValue(), waiting.getKey());
            }
            mWaiting.clear();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PublishSubject<Boolean> subject = mSubjects.remove(requestCode);
            if (subject == null) return;
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
