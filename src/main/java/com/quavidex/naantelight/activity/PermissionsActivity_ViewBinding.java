/*
 * Binds PermissionsActivity's tip field and routes both buttons to its onClick, then undoes that
 * in unbind. The click listeners are debounced, so rapid repeated taps pass through only once. The
 * two button views are kept in fields only so that unbind can remove their listeners.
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

public class PermissionsActivity_ViewBinding implements Unbinder {
  private PermissionsActivity target;

  private View viewBtnUnconfirm;

  private View viewBtnConfirm;

  @UiThread
  public PermissionsActivity_ViewBinding(PermissionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionsActivity_ViewBinding(final PermissionsActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view that is not a TextView makes this lookup throw, so the layout must
    // match the field type.
    target.mUserAgreementTip = Utils.findRequiredViewAsType(source, R.id.user_agreement, "field 'mUserAgreementTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_unconfirm, "method 'onClick'");
    viewBtnUnconfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
    viewBtnConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionsActivity target = this.target;
    // target is cleared first, so a second unbind throws here. The listeners are then removed so
    // the buttons no longer reference the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserAgreementTip = null;

    viewBtnUnconfirm.setOnClickListener(null);
    viewBtnUnconfirm = null;
    viewBtnConfirm.setOnClickListener(null);
    viewBtnConfirm = null;
  }
}
