/*
 * Shows a fixed text picked by the title passed in the intent, with that title in the bar and a
 * home view that closes the screen.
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

/**
 * Shows the user agreement or the privacy text, whichever the title it was given names.
 */
public class SkillsActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "title";

    @BindView(R.id.tv_content)
    TextView mContent;

    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, SkillsActivity.class);
        // The title is both shown and used to pick the text, so callers must pass the exact
        // localized title.
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_skills;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        getTopTitleBar().setTitle(title);
        getTopTitleBar().setDisplayShowHomeEnabled(true);
        // Compared with the localized privacy title. That title shows the privacy text, and any
        // other title, null included, shows the agreement.
        mContent.setText(getString(R.string.user_privacy).equals(title) ? R.string.privacy_text : R.string.agreement_text);
    }

    @OnClick(R.id.home)
    public void onClick(View view) {
        // The home view closes the screen, returning to the one below.
        finish();
    }
}
