/*
 * Binds SettingFragment's switches, shake markers and texts, and routes its five rows to
 * onViewClicked through debouncing listeners. The rows are kept so that unbind can detach their
 * listeners; unbind may run only once.
 */
package com.quavidex.naantelight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.baselibrary.widget.SwitchView;
import com.quavidex.naantelight.R;

/**
 * Made with the fragment and its inflated root view; target stays non-null until unbind, and
 * unbind uses that to tell whether the bindings are still live.
 */
public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  private View rlColorfulView;

  private View rlRandomView;

  private View rlNoView;

  private View rlDeviceConnectView;

  private View rlAboutView;

  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the given type; the
    // quoted text names the field in that error.
    target.mConnectSwitch = Utils.findRequiredViewAsType(source, R.id.sv_switch, "field 'mConnectSwitch'", SwitchView.class);
    target.mDisconnectSwitch = Utils.findRequiredViewAsType(source, R.id.sv_disconnect_switch, "field 'mDisconnectSwitch'", SwitchView.class);
    target.mPhoneSwitch = Utils.findRequiredViewAsType(source, R.id.sv_phone_switch, "field 'mPhoneSwitch'", SwitchView.class);
    target.mImgNo = Utils.findRequiredViewAsType(source, R.id.img_no, "field 'mImgNo'", ImageView.class);
    target.mImgRandom = Utils.findRequiredViewAsType(source, R.id.img_random, "field 'mImgRandom'", ImageView.class);
    target.mImgColorful = Utils.findRequiredViewAsType(source, R.id.img_colorful, "field 'mImgColorful'", ImageView.class);
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersion'", TextView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mStatus'", TextView.class);
    target.mNo = Utils.findRequiredViewAsType(source, R.id.tv_no, "field 'mNo'", TextView.class);
    target.mRandom = Utils.findRequiredViewAsType(source, R.id.tv_random, "field 'mRandom'", TextView.class);
    target.mColorful = Utils.findRequiredViewAsType(source, R.id.tv_colorful, "field 'mColorful'", TextView.class);
    // All five rows share onViewClicked, which receives the clicked row as its argument, so it can
    // tell the rows apart by id.
    rlColorfulView = bindClick(source, R.id.rl_colorful);
    rlRandomView = bindClick(source, R.id.rl_random);
    rlNoView = bindClick(source, R.id.rl_no);
    rlDeviceConnectView = bindClick(source, R.id.rl_device_connect);
    rlAboutView = bindClick(source, R.id.rl_about);
  }

  private View bindClick(View source, int id) {
    // Required, so a layout without this id fails here at bind time rather than on the first
    // click.
    View view = Utils.findRequiredView(source, id, "method 'onViewClicked'");
    // ButterKnife's debouncing listener ignores further clicks until it re-enables itself on the
    // main thread, so a double tap reaches doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    return view;
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local before the field is cleared, so the fragment's views can still be nulled
    // below.
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Cleared so the fragment holds no views once they are torn down.
    target.mConnectSwitch = null;
    target.mDisconnectSwitch = null;
    target.mPhoneSwitch = null;
    target.mImgNo = null;
    target.mImgRandom = null;
    target.mImgColorful = null;
    target.mVersion = null;
    target.mStatus = null;
    target.mNo = null;
    target.mRandom = null;
    target.mColorful = null;

    // After unbind the target field is null and doClick reads it, so the listeners are removed to
    // keep a later click from reaching it.
    rlColorfulView.setOnClickListener(null);
    rlColorfulView = null;
    rlRandomView.setOnClickListener(null);
    rlRandomView = null;
    rlNoView.setOnClickListener(null);
    rlNoView = null;
    rlDeviceConnectView.setOnClickListener(null);
    rlDeviceConnectView = null;
    rlAboutView.setOnClickListener(null);
    rlAboutView = null;
  }
}
