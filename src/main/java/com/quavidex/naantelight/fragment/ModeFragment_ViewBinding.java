/*
 * Binds each view field that ModeFragment reads to its view in the given source by id, and clears
 * those fields again on unbind. The constructor must run on the UI thread before the fragment
 * touches its views. findRequiredViewAsType throws an exception naming the field when an id is
 * missing or the view has a different type.
 */
package com.quavidex.naantelight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavidex.naantelight.R;
import com.flyco.tablayout.CommonTabLayout;

public class ModeFragment_ViewBinding implements Unbinder {
  private ModeFragment target;

  @UiThread
  public ModeFragment_ViewBinding(ModeFragment target, View source) {
    this.target = target;

    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'mGridView'", GridView.class);
    target.mGridViewStrobe = Utils.findRequiredViewAsType(source, R.id.gridView_strobe, "field 'mGridViewStrobe'", GridView.class);
    target.mGridViewCool = Utils.findRequiredViewAsType(source, R.id.gridView_cool, "field 'mGridViewCool'", GridView.class);
    target.mTabMode = Utils.findRequiredViewAsType(source, R.id.tab_mode, "field 'mTabMode'", CommonTabLayout.class);
    target.linearLayoutGridViewStrode = Utils.findRequiredViewAsType(source, R.id.LinLayout_gridViewStrode, "field 'linearLayoutGridViewStrode'", LinearLayout.class);
    target.linearLayoutGridView = Utils.findRequiredViewAsType(source, R.id.LinLayout_gridView, "field 'linearLayoutGridView'", LinearLayout.class);
    target.linearLayoutGridViewCool = Utils.findRequiredViewAsType(source, R.id.LinLayout_gridViewCool, "field 'linearLayoutGridViewCool'", LinearLayout.class);
    target.mSeekBarSpeed = Utils.findRequiredViewAsType(source, R.id.seekBar_speed, "field 'mSeekBarSpeed'", SeekBar.class);
    target.mSeekBarFlashSpeed = Utils.findRequiredViewAsType(source, R.id.seekBar_flashspeed, "field 'mSeekBarFlashSpeed'", SeekBar.class);
    target.linSpeed = Utils.findRequiredViewAsType(source, R.id.lin_speed, "field 'linSpeed'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModeFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeat call is caught by the check above.
    this.target = null;

    // Nulling these fields drops the fragment's references into the view tree, which can then be
    // collected while the fragment object lives on.
    target.mGridView = null;
    target.mGridViewStrobe = null;
    target.mGridViewCool = null;
    target.mTabMode = null;
    target.linearLayoutGridViewStrode = null;
    target.linearLayoutGridView = null;
    target.linearLayoutGridViewCool = null;
    target.mSeekBarSpeed = null;
    target.mSeekBarFlashSpeed = null;
    target.linSpeed = null;
  }
}
