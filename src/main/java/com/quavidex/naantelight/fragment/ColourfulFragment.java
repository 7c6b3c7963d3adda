/*
 * Controls the light's color and brightness: the HSV color disk, eight preset color tiles, the
 * brightness seek bar and the power checkbox all end in BleManager.setColor with a hex color and
 * the seek bar's progress. Shared state ties them together. isOn gates every send and switches the
 * controls and the cover. hexColor holds the last chosen color for brightness changes. lastView
 * and imgHook track which preset tile is highlighted. On becoming visible the saved color is
 * re-sent after a short delay, and once the unchecked power box has been laid out, its height
 * anchors the checked box's scroll-following offset.
 */
package com.quavidex.naantelight.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.baselibrary.widget.CircularColor;
import com.quavidex.baselibrary.widget.HSVColorPickerView;
import com.quavidex.naantelight.R;
import com.quavidex.naantelight.utils.TextUtil;
import com.quavidex.naantelight.widget.VerticalScrollView;

public class ColourfulFragment extends BaseFragment {
    @BindView(R.id.colorPickerDisk)
    HSVColorPickerView mColorPickerDisk;
    @BindView(R.id.cb_power)
    CheckBox mCbPower;
    @BindView(R.id.cb_power_un)
    CheckBox mCbPowerUn;
    @BindView(R.id.img_hook1)
    ImageView imgHook1;
    @BindView(R.id.img_hook2)
    ImageView imgHook2;
    @BindView(R.id.img_hook3)
    ImageView imgHook3;
    @BindView(R.id.img_hook4)
    ImageView imgHook4;
    @BindView(R.id.img_hook5)
    ImageView imgHook5;
    @BindView(R.id.img_hook6)
    ImageView imgHook6;
    @BindView(R.id.img_hook7)
    ImageView imgHook7;
    @BindView(R.id.img_hook8)
    ImageView imgHook8;
    @BindView(R.id.img_picker_color)
    CircularColor mImgPickerColor;
    @BindView(R.id.seekBar_brightness)
    SeekBar mSeekBarBrightness;
    @BindArray(R.array.colors)
    int[] mColors;
    @BindView(R.id.vertical_scroll_view)
    VerticalScrollView mVerticalScrollView;
    @BindView(R.id.cover_bg)
    TextView mCoverBg;
    /**
     * Power state; starts on, is flipped by the checkbox listener and is checked before any color
     * or brightness is sent.
     */
    private boolean isOn = true;
    /**
     * Color last sent from the disk or the presets, reused when only the brightness changes.
     */
    private String hexColor = "FFFFFF";
    /**
     * Counts disk changes between sends; it is reset only after a send.
     */
    private long count;
    private ImageView imgHook;
    private boolean isTouch;
    /**
     * Height of mCbPowerUn once laid out; -1 until the first global layout.
     */
    private int top = -1;
    /**
     * Preset tile whose stroke is currently drawn, cleared by unColorSelect.
     */
    private View lastView;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_colourful;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        init();
    }

    private void init() {
        getTopTitleBar().setTitle(R.string.title_light_color);
        mCbPower.setChecked(isOn);
        mColorPickerDisk.setEnabled(isOn);
        mSeekBarBrightness.setEnabled(isOn);
        // The cover is shown over the controls while off and hidden while on.
        onCover(isOn ? View.GONE : View.VISIBLE);
        mCbPower.setOnCheckedChangeListener(getOnCheckedChangeListener());
        mSeekBarBrightness.setOnSeekBarChangeListener(getOnSeekBarChangeListener());
        mColorPickerDisk.setOnColorChangeListener(getOnColorChangedListener());
    }

    @Override
    protected void onShowFragment(boolean isVisibleToUser) {
        super.onShowFragment(isVisibleToUser);
        if (!isVisibleToUser || mBleManager == null) return;
        // Runs 150 ms later on the UI thread. If on, it re-sends the saved color at the current
        // brightness, using ffffff when none is saved; if off, it sends the off color.
        mCbPower.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isOn) {
                    hexColor = mBleManager.readColor();
                    if (mSeekBarBrightness != null) {
                        if (TextUtils.isEmpty(hexColor)) {
                            hexColor = "ffffff";
                        }
                        mBleManager.setColor(hexColor, mSeekBarBrightness.getProgress());
                    }
                } else {
                    closeLight();
                }
            }
        }, 150L);
    }

    @NonNull
    private HSVColorPickerView.OnColorChangedListener getOnColorChangedListener() {
        return new HSVColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, boolean isEnd) {
                // A finished disk gesture clears any preset highlight, since the disk color no
                // longer matches a tile.
                if (isEnd) {
                    unColorSelect();
                }
                if (mImgPickerColor != null) {
                    mImgPickerColor.setPaintColor(color);
                    if (isOn) {
                        // only every seventh change is sent to the light, and the release
                        if (count == 6 || isEnd) {
                            // The counter carries over between gestures: calls 1 to 6 only
                            // increment, the seventh sends and resets, and isEnd forces a send so
                            // the light and the saved colour end at the colour the disk shows.
                            choseColor(TextUtil.Color2String(color));
                            count = 0;
                        } else {
                            count++;
                        }
                    }
                }
            }

            @Override
            public void onColorSelected(int backgroundId, int imagId, int position, String hex) {
                unColorSelect();
                if (mImgPickerColor != null) {
                    // The picker's hex is expected as six digits; the ff prefix makes it an opaque
                    // ARGB string for Color.parseColor.
                    mImgPickerColor.setPaintColor(Color.parseColor("#ff" + hex));
                }
                // Picked swatches bypass the counter and are sent at once.
                choseColor(hex);
            }

        };
    }

    private void choseColor(String hex) {
        // An empty hex is ignored, so neither the stored color nor the light changes.
        if (TextUtils.isEmpty(hex)) {
            return;
        }
        hexColor = hex;
        // Saved before sending, so readColor returns it when the screen reappears or the power is
        // turned back on.
        mBleManager.saveColor(hexColor);
        setColor(hexColor);
    }

    @NonNull
    private SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isOn) {
                    // Only user drags send during tracking; progress changes made outside a touch
                    // do nothing here.
                    if (isTouch) {
                        // Limits sends while dragging: 0, every multiple of 3 and 100 go out. For
                        // example, dragging from 1 to 10 sends at 3, 6 and 9.
                        if (progress == 0) {
                            mBleManager.setColor(hexColor, progress);
                        } else if (progress % 3 == 0 && progress != 100 && progress > 0) {
                            mBleManager.setColor(hexColor, progress);
                        } else if (progress == 100) {
                            mBleManager.setColor(hexColor, progress);
                        }

                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouch = true;
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                isTouch = false;
                if (isOn) {
                    if (mSeekBarBrightness != null) {
                        // After release the final progress is sent 100 ms later, so a value the
                        // drag filter skipped, such as 10, still reaches the light.
                        mSeekBarBrightness.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBleManager.setColor(hexColor, seekBar.getProgress());
                            }
                        }, 100);
                    }
                }
            }
        };
    }

    @NonNull
    private CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The branch follows the state before the toggle. On goes off: controls are
                // disabled, the off color is sent and the cover is shown. Off goes on: controls
                // are enabled, the cover is hidden and the saved color (or FFFFFF) is re-sent.
                // isOn takes the new checked state afterwards.
                if (isOn) {
                    mColorPickerDisk.setEnabled(false);
                    mSeekBarBrightness.setEnabled(false);
                    closeLight();
                    isOn = isChecked;
                    onCover(View.VISIBLE);
                } else {
                    mColorPickerDisk.setEnabled(true);
                    mSeekBarBrightness.setEnabled(true);
                    onCover(View.GONE);
                    String color = mBleManager.readColor();
                    if (null == color || color.equals("")) color = "FFFFFF";
                    setColor(color);
                    isOn = isChecked;
                }
            }
        };
    }

    private void onCover(int visibility) {
        if (mCoverBg != null) {
            mCoverBg.setVisibility(visibility);
        }
    }

    private void setColor(String color) {
        // Nothing is sent once the views are unbound, since the seek bar reference is then null.
        if (mSeekBarBrightness != null) {
            mBleManager.setColor(color, mSeekBarBrightness.getProgress());
        }
    }

    private void closeLight() {
        // Turning the light off is done by sending color 000000 at the current brightness.
        setColor("000000");
    }


    @OnClick({R.id.re1, R.id.re2, R.id.re3, R.id.re4, R.id.re5, R.id.re6, R.id.re7, R.id.re8})
    public void onViewClicked(View view) {
        // Presets are ignored while the power is off.
        if (!isOn) {
            return;
        }
        unColorSelect();
        lastView = view;
        // Tiles re1 to re8 map to mColors indexes 0 to 7, so the colors array needs at least eight
        // entries. Each tile gets a stroke in its own color, shows its hook, moves the disk and
        // sends the color.
        switch (view.getId()) {
            case R.id.re1:
                setGradientDrawable(view, mColors[0]);
                onColorsClick(imgHook1, mColors[0]);
                break;
            case R.id.re2:
                setGradientDrawable(view, mColors[1]);
                onColorsClick(imgHook2, mColors[1]);
                break;
            case R.id.re3:
                setGradientDrawable(view, mColors[2]);
                onColorsClick(imgHook3, mColors[2]);
                break;
            case R.id.re4:
                setGradientDrawable(view, mColors[3]);
                onColorsClick(imgHook4, mColors[3]);
                break;
            case R.id.re5:
                setGradientDrawable(view, mColors[4]);
                onColorsClick(imgHook5, mColors[4]);
                break;
            case R.id.re6:
                setGradientDrawable(view, mColors[5]);
                onColorsClick(imgHook6, mColors[5]);
                break;
            case R.id.re7:
                setGradientDrawable(view, mColors[6]);
                onColorsClick(imgHook7, mColors[6]);
                break;
            case R.id.re8:
                setGradientDrawable(view, mColors[7]);
                onColorsClick(imgHook8, mColors[7]);
                break;
            default:
                break;
        }
    }

    public void unColorSelect() {
        if (null != lastView) {
            // Stroke color 0 is fully transparent, which hides the highlight border.
            setGradientDrawable(lastView, 0);
        }
        if (null != imgHook) {
            imgHook.setVisibility(View.GONE);
        }
    }

    private void setGradientDrawable(View view, int color) {
        // The tile background must be a GradientDrawable, or this cast throws; the stroke is 1
        // pixel wide.
        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        drawable.setStroke(1, color);
        view.setBackground(drawable);
    }

    private void onColorsClick(ImageView img, int color) {
        img.setVisibility(View.VISIBLE);
        imgHook = img;
        if (mColorPickerDisk != null) {
            mColorPickerDisk.setColor(color);
        }
        choseColor(TextUtil.Color2String(color));
    }

    private void addScrollListener() {
        // Starts the checked box at the unchecked box's height and moves it up by each scroll
        // amount; for example, top 120 and dy 40 put it at 80.
        mCbPower.setTranslationY(top);
        mVerticalScrollView.setOnScrollListener(new VerticalScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
            }

            @Override
            public void onScrolled(float dy) {
                mCbPower.setTranslationY(top - dy);
            }
        });
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initStickView(mCbPowerUn);

    }

    private void initStickView(final View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The height is only known after layout; the listener removes itself so this runs
                // once.
                top = view.getHeight();
                addScrollListener();
                // API 16 renamed the removal method, so the older name is used below that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }
            }
        });
    }
}
