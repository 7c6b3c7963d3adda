/*
 * Hosts four tab fragments in a NoScrollViewPager and keeps the pager in step with a bottom
 * RadioGroup. Checking a radio button moves the pager without animation, and selecting a page
 * checks the matching button, so the two listeners mirror each other. RadioGroup.check ignores an
 * id that is already checked, which keeps the two from calling each other in a loop. Page order is
 * fixed by allFragments: 0 colourful, 1 mode, 2 music, 3 setting, and both switch statements must
 * follow that order. Two Back presses within two seconds end the activity and then the process.
 */
package com.quavidex.naantelight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.quavidex.baselibrary.utils.ToastHelper;
import com.quavidex.naantelight.R;
import com.quavidex.naantelight.fragment.BaseFragment;
import com.quavidex.naantelight.fragment.ColourfulFragment;
import com.quavidex.naantelight.fragment.ModeFragment;
import com.quavidex.naantelight.fragment.MusicFragment;
import com.quavidex.naantelight.fragment.SettingFragment;
import com.quavidex.naantelight.utils.ShakeListener;
import com.quavidex.naantelight.widget.NoScrollViewPager;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    @BindView(R.id.container)
    NoScrollViewPager mContainer;
    @BindView(R.id.radio_group)
    RadioGroup mRadioGroup;
    @BindView(R.id.rb_music)
    RadioButton rbMusic;
    @BindView(R.id.rb_colourful)
    RadioButton rbColourful;
    @BindView(R.id.rb_mode)
    RadioButton rbMode;
    @BindView(R.id.rb_setting)
    RadioButton rbSetting;

    /**
     * Time in milliseconds of the last Back press that showed the exit toast. It is 0 until then,
     * so the first press always counts as a first tap.
     */
    private long touchTime;
    private ColourfulFragment mColourfulFragment;
    private ModeFragment mModeFragment;
    private MusicFragment mMusicFragment;
    private SettingFragment mSettingFragment;
    private ArrayList<BaseFragment> allFragments;
    private ShakeListener mShakeListener;


    /**
     * Starts this screen with a bare intent that carries no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {

        initView();
        mShakeListener = new ShakeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShakeListener.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShakeListener.stop();
    }

    private void initView() {
        mColourfulFragment = new ColourfulFragment();
        mModeFragment = new ModeFragment();
        mMusicFragment = new MusicFragment();
        mSettingFragment = new SettingFragment();

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids map to pager indexes that follow the allFragments order below, not
                // the order the buttons are declared in. Changing one mapping means changing the
                // other switch too.
                switch (checkedId) {
                    case R.id.rb_music:
                        mContainer.setCurrentItem(2, false);
                        break;
                    case R.id.rb_colourful:
                        mContainer.setCurrentItem(0, false);
                        break;
                    case R.id.rb_mode:
                        mContainer.setCurrentItem(1, false);
                        break;
                    case R.id.rb_setting:
                        mContainer.setCurrentItem(3, false);
                        break;
                }
            }
        });
        // A limit of 3 with four pages keeps every fragment attached once it is created, so
        // switching tabs never tears down a fragment's view.
        mContainer.setOffscreenPageLimit(3);
        allFragments = new ArrayList<>();
        allFragments.add(mColourfulFragment);
        allFragments.add(mModeFragment);
        allFragments.add(mMusicFragment);
        allFragments.add(mSettingFragment);
        // The adapter returns the fragments built above instead of creating them on demand, and
        // FragmentPagerAdapter keeps them in the support FragmentManager.
        mContainer.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return allFragments.get(position);
            }

            @Override
            public int getCount() {
                return allFragments.size();
            }
        });

        mContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This is the reverse of the radio mapping above. A position outside 0 to 3 leaves
                // the buttons unchanged.
                switch (position) {
                    case 0:
                        mRadioGroup.check(R.id.rb_colourful);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.rb_mode);
                        break;
                    case 2:
                        mRadioGroup.check(R.id.rb_music);
                        break;
                    case 3:
                        mRadioGroup.check(R.id.rb_setting);
                        break;
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mContainer.setCurrentItem(0);
    }

    /**
     * Exposes the pager index so callers can tell which tab is showing, using the positions listed
     * above.
     */
    public int getCurrentItem() {
        return mContainer.getCurrentItem();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //双击退出
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms
            // is 1500 ms later, under 2000, so the else branch exits. A press at 12500 ms would be
            // 2500 ms later and would only show the toast again.
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) >= 2000) {
                ToastHelper.showToast(MainActivity.this, R.string.key_back_exit);
                touchTime = currentTime;
            } else {
                // The activity finishes first. The process is killed 1000 ms later on this
                // thread's Handler, so the finish has a moment to run before System.exit.
                finish();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 停留 1000 毫秒后杀死进程
                        android.os.Process.killProcess(android.os.Process.myPid());

                        // 系统退出
                        System.exit(0);
                    }
                }, 1000);
            }
            // Returning true consumes both Back presses, so the default handling that would close
            // the activity on the first tap never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
