/*
 * Connects MainActivity's view fields to the layout and releases them again. The constructor looks
 * up each id under the given root view and assigns it to the matching field. unbind clears the
 * same fields and can only succeed once.
 */
package com.quavidex.naantelight.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.widget.NoScrollViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no root given, lookups start at the window's decor view, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so the layout and the field types must match.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", NoScrollViewPager.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", RadioGroup.class);
    target.rbMusic = Utils.findRequiredViewAsType(source, R.id.rb_music, "field 'rbMusic'", RadioButton.class);
    target.rbColourful = Utils.findRequiredViewAsType(source, R.id.rb_colourful, "field 'rbColourful'", RadioButton.class);
    target.rbMode = Utils.findRequiredViewAsType(source, R.id.rb_mode, "field 'rbMode'", RadioButton.class);
    target.rbSetting = Utils.findRequiredViewAsType(source, R.id.rb_setting, "field 'rbSetting'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // target is cleared before the fields are, so a second unbind call always fails here instead
    // of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mRadioGroup = null;
    target.rbMusic = null;
    target.rbColourful = null;
    target.rbMode = null;
    target.rbSetting = null;
  }
}
