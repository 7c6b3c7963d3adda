/*
 * Connects ColourfulFragment to its inflated layout. The constructor looks up every annotated view
 * by id, casts it to the field's type and stores it on the fragment. It also attaches click
 * listeners that forward the eight preset tiles to onViewClicked, and loads the colors integer
 * array from resources. The tile views are kept here so that unbind can detach their listeners.
 * unbind must run at most once; it nulls the fragment's view fields, after which the fragment's
 * null checks on those fields skip their work.
 */
package com.quavidex.naantelight.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.baselibrary.widget.CircularColor;
import com.quavidex.baselibrary.widget.HSVColorPickerView;
import com.quavidex.naantelight.R;
import com.quavidex.naantelight.widget.VerticalScrollView;

public class ColourfulFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; null after unbind, which marks the bindings as cleared.
   */
  private ColourfulFragment target;

  /**
   * Tile views are kept only so unbind can remove their click listeners.
   */
  private View re1View;
  private View re2View;
  private View re3View;
  private View re4View;
  private View re5View;
  private View re6View;
  private View re7View;
  private View re8View;

  @UiThread
  public ColourfulFragment_ViewBinding(final ColourfulFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description when the id is missing or the view has another
    // type, so the layout must contain all of these views.
    target.mColorPickerDisk = Utils.findRequiredViewAsType(source, R.id.colorPickerDisk, "field 'mColorPickerDisk'", HSVColorPickerView.class);
    target.mCbPower = Utils.findRequiredViewAsType(source, R.id.cb_power, "field 'mCbPower'", CheckBox.class);
    target.mCbPowerUn = Utils.findRequiredViewAsType(source, R.id.cb_power_un, "field 'mCbPowerUn'", CheckBox.class);
    target.imgHook1 = Utils.findRequiredViewAsType(source, R.id.img_hook1, "field 'imgHook1'", ImageView.class);
    target.imgHook2 = Utils.findRequiredViewAsType(source, R.id.img_hook2, "field 'imgHook2'", ImageView.class);
    target.imgHook3 = Utils.findRequiredViewAsType(source, R.id.img_hook3, "field 'imgHook3'", ImageView.class);
    target.imgHook4 = Utils.findRequiredViewAsType(source, R.id.img_hook4, "field 'imgHook4'", ImageView.class);
    target.imgHook5 = Utils.findRequiredViewAsType(source, R.id.img_hook5, "field 'imgHook5'", ImageView.class);
    target.imgHook6 = Utils.findRequiredViewAsType(source, R.id.img_hook6, "field 'imgHook6'", ImageView.class);
    target.imgHook7 = Utils.findRequiredViewAsType(source, R.id.img_hook7, "field 'imgHook7'", ImageView.class);
    target.imgHook8 = Utils.findRequiredViewAsType(source, R.id.img_hook8, "field 'imgHook8'", ImageView.class);
    target.mImgPickerColor = Utils.findRequiredViewAsType(source, R.id.img_picker_color, "field 'mImgPickerColor'", CircularColor.class);
    target.mSeekBarBrightness = Utils.findRequiredViewAsType(source, R.id.seekBar_brightness, "field 'mSeekBarBrightness'", SeekBar.class);
    target.mVerticalScrollView = Utils.findRequiredViewAsType(source, R.id.vertical_scroll_view, "field 'mVerticalScrollView'", VerticalScrollView.class);
    target.mCoverBg = Utils.findRequiredViewAsType(source, R.id.cover_bg, "field 'mCoverBg'", TextView.class);
    // The same onViewClicked receives all eight tiles and tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.re1, "method 'onViewClicked'");
    re1View = view;
    // The debouncing listener drops rapid repeated clicks before they reach the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.re2, "method 'onViewClicked'");
    re2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.re3, "method 'onViewClicked'");
    re3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.re4, "method 'onViewClicked'");
    re4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.re5, "method 'onViewClicked'");
    re5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.re6, "method 'onViewClicked'");
    re6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.re7, "method 'onViewClicked'");
    re7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.re8, "method 'onViewClicked'");
    re8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // Read once here; the array's order decides which color each tile from re1 to re8 uses.
    target.mColors = res.getIntArray(R.array.colors);
  }

  @Override
  @CallSuper
  public void unbind() {
    ColourfulFragment target = this.target;
    // A second call throws, which is why the fragment nulls its Unbinder after calling it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; mColors keeps its array.
    target.mColorPickerDisk = null;
    target.mCbPower = null;
    target.mCbPowerUn = null;
    target.imgHook1 = null;
    target.imgHook2 = null;
    target.imgHook3 = null;
    target.imgHook4 = null;
    target.imgHook5 = null;
    target.imgHook6 = null;
    target.imgHook7 = null;
    target.imgHook8 = null;
    target.mImgPickerColor = null;
    target.mSeekBarBrightness = null;
    target.mVerticalScrollView = null;
    target.mCoverBg = null;

    // Detaching listeners stops clicks from reaching the fragment after its views are released.
    re1View.setOnClickListener(null);
    re1View = null;
    re2View.setOnClickListener(null);
    re2View = null;
    re3View.setOnClickListener(null);
    re3View = null;
    re4View.setOnClickListener(null);
    re4View = null;
    re5View.setOnClickListener(null);
    re5View = null;
    re6View.setOnClickListener(null);
    re6View = null;
    re7View.setOnClickListener(null);
    re7View = null;
    re8View.setOnClickListener(null);
    re8View = null;
  }
}
