/*
 * Shows three grids of lighting effects (gradient, strobe and cool) under a three-tab bar,
 * previews each effect with a looping frame animation, and sends the tapped effect through
 * mBleManager. initAllMembersData builds the three animation lists, hands them to the grid
 * adapters, then wires the sliders, tap handlers and tabs. A gradient or strobe tap installs one
 * mRunnable on mHandler that resends the effect every delayMillis. removeCallbacks cancels it, and
 * it is called on every tap, when the fragment is hidden and on destroy. The two sliders turn
 * their progress into speed bytes, which both taps and slider releases use.
 */
package com.quavidex.naantelight.fragment;

import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.BindView;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.adapter.ColorfulAdapter;
import com.quavidex.naantelight.adapter.HorseAdapter;
import com.quavidex.naantelight.adapter.StrobeAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.entity.TabEntity;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class ModeFragment extends BaseFragment {

    public static final int MUSICMODE = 1;
    /**
     * Interval between resends by the repeating gradient or strobe task: ten seconds.
     */
    static final int delayMillis = 10000;   // ms

    @BindView(R.id.LinLayout_gridViewStrode)
    LinearLayout linearLayoutGridViewStrode;
    @BindView(R.id.LinLayout_gridView)
    LinearLayout linearLayoutGridView;
    @BindView(R.id.LinLayout_gridViewCool)
    LinearLayout linearLayoutGridViewCool;
    @BindView(R.id.gridView)
    GridView mGridView;
    @BindView(R.id.gridView_strobe)
    GridView mGridViewStrobe;
    @BindView(R.id.gridView_cool)
    GridView mGridViewCool;
    @BindView(R.id.tab_mode)
    CommonTabLayout mTabMode;
    @BindView(R.id.seekBar_speed)
    SeekBar mSeekBarSpeed;
    @BindView(R.id.seekBar_flashspeed)
    SeekBar mSeekBarFlashSpeed;
    @BindView(R.id.lin_speed)
    LinearLayout linSpeed;

    private ColorfulAdapter colorfulAdapter;
    private StrobeAdapter strobeAdapter;
    private HorseAdapter horseAdapter;
    /**
     * Duration in ms of every preview frame in all three animation lists.
     */
    private final int ANIMTIME = 270;
    /**
     * Highest gradient set number tried; set 7 is skipped, so ten animations result.
     */
    private final int AnimationDrawableNum = 11;
    private final int AnimationHorseDrawableNum = 10;
    private final int AnimationStrobeNum = 7;
    private final int AnimNum = 4;
    private AnimationDrawable anim;
    private AnimationDrawable strobeanim;
    private AnimationDrawable horseanim;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private List<AnimationDrawable> colorfulAnim = new ArrayList<AnimationDrawable>();
    private List<AnimationDrawable> StrobeAnim = new ArrayList<AnimationDrawable>();
    private List<AnimationDrawable> HorseAnim = new ArrayList<AnimationDrawable>();
    /**
     * Last gradient speed byte; it starts at 5, the value the slider formula gives at full
     * progress.
     */
    private byte speed = 5;
    private byte mFlashspeed = 5;//闪烁模式的速度
    private Handler mHandler = new Handler();
    /**
     * The single pending resend task, kept so removeCallbacks can cancel it; each gradient or
     * strobe tap replaces it.
     */
    private Runnable mRunnable;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_mode;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        getTopTitleBar().setTitle(R.string.tab_mode);
        // The animation lists are filled before initData, because the adapters are built from them
        // there.
        initColorful();
        initHorse();
        initStrobe();
        initData();
        initTabLayout();
    }

    @Override
    protected void onShowFragment(boolean isShow) {
        super.onShowFragment(isShow);
        if (isShow) {
            // The value -1 is the one the tap handlers give every grid other than the tapped one.
            colorfulAdapter.setColorfulPosition(-1);
            strobeAdapter.setColorfulPosition(-1);
            horseAdapter.setColorfulPosition(-1);
        } else {
            // Hiding the fragment stops the periodic resend.
            removeCallbacks();
        }
    }

    /***
     * 关闭闪烁，渐变效果
     */
    public void removeCallbacks() {
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Builds ten looping gradient previews from ic_scene_<i>_<j> drawables, skipping set 7: sets
     * 1–6 get frames 1–3 and sets 8–11 get frames 1–4. So grid positions 0–5 hold sets 1–6 and
     * positions 6–9 hold sets 8–11, which the gradient tap handler relies on.
     */
    private void initColorful() {
        // Clearing first keeps a second run from doubling the list.
        colorfulAnim.clear();
        int resID;
        Drawable drawable;
        for (int i = 1; i <= AnimationDrawableNum; i++) {
            if (i != 7) {
                anim = new AnimationDrawable();
                for (int j = 1; j <= AnimNum; j++) {
                    if (i <= 6 && j == 4) {
                        continue;
                    }
                    // Every named drawable must exist in the package, or the lookup yields no
                    // usable resource id.
                    resID = getResources().getIdentifier("ic_scene_" + i + "_" + j, "drawable", getActivity().getPackageName());//加载要添加的图片
                    drawable = ContextCompat.getDrawable(getContext(), resID);
                    anim.addFrame(drawable, ANIMTIME);//将图片添加到动画中去
                }
                anim.setOneShot(false);//设置false为重复循环，设置true为执行之播放一次
                colorfulAnim.add(anim);//获取添加了图片的动画
            }
        }
    }

    /**
     * Builds seven single-frame strobe previews from ic_flash_<i>_1; a tap at grid position p
     * later sends effect p + 11, so 11 to 17.
     */
    private void initStrobe() {
        int resID;
        Drawable drawable;
        StrobeAnim.clear();
        for (int i = 1; i <= AnimationStrobeNum; i++) {
            strobeanim = new AnimationDrawable();
            resID = getResources().getIdentifier("ic_flash_" + i + "_1", "drawable", getActivity().getPackageName());//加载要添加的图片
            drawable = ContextCompat.getDrawable(getContext(), resID);
            strobeanim.addFrame(drawable, ANIMTIME);//将图片添加到动画中去
            strobeanim.setOneShot(false);//设置false为重复循环，设置true为执行之播放一次
            StrobeAnim.add(strobeanim);//获取添加了图片的动画
        }
    }

    /**
     * Builds ten looping cool previews from ic_cool_<i>_<j>; sets 1, 4 and 6 have nine frames, the
     * others eight.
     */
    private void initHorse() {
        int resID;
        Drawable drawable;

        HorseAnim.clear();
        for (int i = 1; i <= AnimationHorseDrawableNum; i++) {
            horseanim = new AnimationDrawable();
            int imageNum = (i == 1 || i == 4 || i == 6) ? 9 : 8;
            for (int j = 1; j <= imageNum; j++) {
                resID = getResources().getIdentifier("ic_cool_" + i + "_" + j, "drawable", getActivity().getPackageName());//加载要添加的图片
                // Decoded into a bitmap of its own, not the resource cache's, since onDestroy
                // recycles these.
                drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), resID));
                horseanim.addFrame(drawable, ANIMTIME);//将图片添加到动画中去
            }
            horseanim.setOneShot(false);//设置false为重复循环，设置true为执行之播放一次
            HorseAnim.add(horseanim);//获取添加了图片的动画
        }
    }

    /**
     * The order of these tabs fixes the positions the select listener tests: 0 gradient, 1 strobe,
     * 2 cool.
     */
    private void initTabLayout() {
        mTabEntities.add(new TabEntity(getString(R.string.gradient_effect), 0, 0));
        mTabEntities.add(new TabEntity(getString(R.string.strobe_effect), 0, 0));
        mTabEntities.add(new TabEntity(getString(R.string.cool_effect), 0, 0));
        mTabMode.setTabData(mTabEntities);
        mTabMode.setOnTabSelectListener(mOnTabSelectListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resends are cancelled first, so no task keeps posting to mBleManager after the fragment
        // is gone.
        removeCallbacks();
        // Only the cool animations have their bitmaps recycled here; initHorse decoded them for
        // this fragment alone, so the next one decodes its own.
        for (AnimationDrawable animationDrawable : HorseAnim) {
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                Drawable drawable = animationDrawable.getFrame(i);
                if (drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) drawable).getBitmap().recycle();
                }
            }
        }
    }

    /**
     * Each adapter gets the same list object the init methods filled.
     */
    private void initData() {
        mSeekBarSpeed.setOnSeekBarChangeListener(SeekBarSpeedListener);
        mSeekBarFlashSpeed.setOnSeekBarChangeListener(SeekBarFlashSpeedListener);
        colorfulAdapter = new ColorfulAdapter(mContext, getColorfulAnim());
        mGridView.setAdapter(colorfulAdapter);
        mGridView.setOnItemClickListener(ColorFulListener);

        strobeAdapter = new StrobeAdapter(mContext, getStrobeAnim());
        mGridViewStrobe.setAdapter(strobeAdapter);
        mGridViewStrobe.setOnItemClickListener(StrobeListener);

        horseAdapter = new HorseAdapter(mContext, getHorseAnim());
        mGridViewCool.setAdapter(horseAdapter);
        mGridViewCool.setOnItemClickListener(CoolListener);
    }

    /**
     * A cool tap highlights only its cell, cancels any repeating resend, and sends the horse color
     * once, with no speed and no repeat.
     */
    private AdapterView.OnItemClickListener CoolListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            colorfulAdapter.setColorfulPosition(-1);
            strobeAdapter.setColorfulPosition(-1);
            horseAdapter.setColorfulPosition(position);
            removeCallbacks();
            mBleManager.setHorseColor(position);
        }
    };

    private AdapterView.OnItemClickListener StrobeListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            colorfulAdapter.setColorfulPosition(-1);
            horseAdapter.setColorfulPosition(-1);
            strobeAdapter.setColorfulPosition(position);
            removeCallbacks();
            // Flash speed falls as progress rises: with a max of 100 and progress 40, (100 − 40) /
            // 20 + 1 = 4; full progress gives 1.
            mFlashspeed = (byte) ((mSeekBarFlashSpeed.getMax() - mSeekBarFlashSpeed.getProgress()) / 20 + 1);
            // position is final so the task can capture it; mFlashspeed is read from the field on
            // each run, so a later slider release changes what the next resend sends.
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    mBleManager.setFadeColor(position + 11, mFlashspeed);
                    mHandler.postDelayed(this, delayMillis);
                }
            };
            // The task runs at once and then reposts itself every delayMillis until
            // removeCallbacks cancels it.
            mHandler.post(mRunnable);
        }
    };

    private AdapterView.OnItemClickListener ColorFulListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            horseAdapter.setColorfulPosition(-1);
            strobeAdapter.setColorfulPosition(-1);
            colorfulAdapter.setColorfulPosition(position);
            removeCallbacks();

            // With a max of 100 and progress 40, (100 − 40) / 20 + 5 = 8; full progress gives 5.
            speed = (byte) ((mSeekBarSpeed.getMax() - mSeekBarSpeed.getProgress()) / 20 + 5);
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Set 7 has no cell, so from position 6 on the effect sent is one higher.
                    mBleManager.setFadeColor(position < 6 ? position : position + 1, speed);
                    // Reposting from inside run keeps exactly one pending copy, which the stored
                    // mRunnable reference can cancel.
                    mHandler.postDelayed(this, delayMillis);
                }
            };
            mHandler.post(mRunnable);
        }
    };


    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // The speed row is hidden on the cool tab; inside it, only the slider of the current
            // tab shows.
            linSpeed.setVisibility((2 == position) ? View.GONE : View.VISIBLE);
            mSeekBarFlashSpeed.setVisibility(1 == position ? View.VISIBLE : View.GONE);
            mSeekBarSpeed.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            ColorfulMode(position);
        }

        @Override
        public void onTabReselect(int position) {
        }
    };

    private SeekBar.OnSeekBarChangeListener SeekBarSpeedListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // This resends only when the manager's position is 10 or below, the range of the
            // effect numbers a gradient tap sends (0–5 and 7–10). Updating the field also changes
            // what the running gradient task sends next.
            if (mBleManager.getPosition() <= 10) {
                speed = (byte) ((mSeekBarSpeed.getMax() - seekBar.getProgress()) / 20 + 5);
                mBleManager.setFadeColor(speed);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener SeekBarFlashSpeedListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Positions above 10 are the range strobe taps send (11–17); the new mFlashspeed is
            // also what the running strobe task sends next.
            if (mBleManager.getPosition() > 10) {
                mFlashspeed = (byte) ((mSeekBarFlashSpeed.getMax() - seekBar.getProgress()) / 20 + 1);
                mBleManager.setFadeColor( mFlashspeed);
            }
        }
    };

    /**
     * Shows only the grid of the selected tab; a position outside 0–2 would hide all three.
     */
    private void ColorfulMode(int position) {
        linearLayoutGridView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        linearLayoutGridViewCool.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        linearLayoutGridViewStrode.setVisibility(position == 1 ? View.VISIBLE : View.GONE);

    }


    /**
     * Returns the live list rather than a copy, so the adapter and this fragment share one list.
     */
    public List<AnimationDrawable> getColorfulAnim() {
        return colorfulAnim;
    }

    public List<AnimationDrawable> getStrobeAnim() {
        return StrobeAnim;
    }

    public List<AnimationDrawable> getHorseAnim() {
        return HorseAnim;
    }
}
