/*
 * Binds ConnectDeviceActivity's list and sends its button to onClick; unbind undoes both and
 * throws on a second call.
 */
package com.quavidex.naantelight.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.naantelight.R;

/**
 * The constructor sets the list field and the button's click handler; unbind clears both so the
 * views no longer reach the activity.
 */
public class ConnectDeviceActivity_ViewBinding implements Unbinder {
  private ConnectDeviceActivity target;

  private View viewBtnDone;

  @UiThread
  public ConnectDeviceActivity_ViewBinding(ConnectDeviceActivity target) {
    // When no view is given, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectDeviceActivity_ViewBinding(final ConnectDeviceActivity target, View source) {
    this.target = target;

    View view;
    target.mDeviceList = Utils.findRequiredViewAsType(source, R.id.lv_device, "field 'mDeviceList'", ListView.class);
    // Throws when the layout lacks the view, naming the method that needs it.
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'onClick'");
    viewBtnDone = view;
    // Butter Knife's debouncing listener ignores a click that comes right after an accepted one,
    // so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectDeviceActivity target = this.target;
    // target is null only after a first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceList = null;

    // Removing the listener lets the button drop its reference to the activity.
    viewBtnDone.setOnClickListener(null);
    viewBtnDone = null;
  }
}
