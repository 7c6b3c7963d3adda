/*
 * Shows the about screen: the base class inflates the layout from getContentViewId and then calls
 * initAllMembersData, which sets the title bar and fills in the version text. The three clickable
 * views either close the screen or open SkillsActivity, passing the user agreement or privacy
 * string as its argument.
 */
package com.quavidex.naantelight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.utils.AppUtils;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.tv_version)
    TextView mVersion;
    private static final String TAG = "AboutActivity";

    /**
     * Launches this screen from any caller that holds a Context; no extras are passed.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        initUI();
    }

    private void initUI() {
        getTopTitleBar().setTitle(R.string.about);
        getTopTitleBar().setDisplayShowHomeEnabled(true);
        String version = AppUtils.getInstance().getVersion();
        // about_version is a format string, and the version from AppUtils fills its placeholder.
        mVersion.setText(getString(R.string.about_version, version));
    }

    @OnClick({R.id.home, R.id.user_agreement, R.id.user_privacy})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home:
                finish();
                break;
            case R.id.user_agreement:
                SkillsActivity.startActivity(this, getString(R.string.user_agree));
                break;
            case R.id.user_privacy:
                SkillsActivity.startActivity(this, getString(R.string.user_privacy));
                break;
        }
    }
}
