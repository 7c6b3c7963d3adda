/*
 * Connects AboutActivity's layout to its field and click handler. The constructor looks up the
 * version TextView and the three clickable views under a root view, and keeps each clickable view
 * so unbind can detach its listener later. Every click goes through a debouncing listener to the
 * single onClick method, which then switches on the view id. unbind may run only once; it clears
 * the target's field and the listeners so the activity is no longer referenced.
 */
package com.quavidex.naantelight.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.naantelight.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View view2131296378;

  private View view2131296631;

  private View view2131296632;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // The one-argument form uses the window's decor view as the root, so the lookups search the
    // whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // These are required lookups, so a view missing from the layout fails here instead of showing
    // up later as a null field.
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.home, "method 'onClick'");
    view2131296378 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap does not
    // run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_agreement, "method 'onClick'");
    view2131296631 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_privacy, "method 'onClick'");
    view2131296632 = view;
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
    AboutActivity target = this.target;
    // A second unbind call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVersion = null;

    view2131296378.setOnClickListener(null);
    view2131296378 = null;
    view2131296631.setOnClickListener(null);
    view2131296631 = null;
    view2131296632.setOnClickListener(null);
    view2131296632 = null;
  }
}
