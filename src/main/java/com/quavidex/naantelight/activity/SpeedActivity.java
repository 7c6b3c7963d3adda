/*
 * Shows a switch that reads and writes the stored music-light setting, and a home view that closes
 * the screen.
 */
package com.quavidex.naantelight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.utils.SharePreferecnceUtil;

/**
 * The music-light screen: one switch for whether the music drives the lights.
 */
public class SpeedActivity extends BaseActivity {
    @BindView(R.id.sw_music_light)
    Switch mMusicLight;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SpeedActivity.class));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_speed;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        getTopTitleBar().setTitle(R.string.music_light);
        getTopTitleBar().setDisplayShowHomeEnabled(true);
        // Set before the listener is attached, so loading the stored value does not write it back.
        mMusicLight.setChecked(SharePreferecnceUtil.isChecked());
        mMusicLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored at once.
                SharePreferecnceUtil.setChecked(isChecked);
            }
        });
    }

    @OnClick(R.id.home)
    public void onClick(View view) {
        // The home view closes the screen, returning to the one below.
        finish();
    }
}
