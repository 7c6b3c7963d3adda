/*
 * Binds AudioRecordActivity's wave view and start button, and sends clicks on the start button and
 * the home view through debouncing listeners to its onClick. The start button is both a field and
 * a click source, so a single lookup is cast for the field and also kept for unbind. unbind clears
 * both fields and detaches both listeners, and it throws if called a second time.
 */
package com.quavidex.naantelight.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.recording.WaveView;

public class AudioRecordActivity_ViewBinding implements Unbinder {
  private AudioRecordActivity target;

  private View view2131296621;

  private View view2131296378;

  @UiThread
  public AudioRecordActivity_ViewBinding(AudioRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioRecordActivity_ViewBinding(final AudioRecordActivity target, View source) {
    this.target = target;

    View view;
    target.mWaveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'mWaveView'", WaveView.class);
    view = Utils.findRequiredView(source, R.id.tv_start, "field 'tvStart' and method 'onClick'");
    // castView checks that the found view is an ImageView and fails with the field description if
    // it is not.
    target.tvStart = Utils.castView(view, R.id.tv_start, "field 'tvStart'", ImageView.class);
    view2131296621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home, "method 'onClick'");
    view2131296378 = view;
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
    AudioRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWaveView = null;
    target.tvStart = null;

    view2131296621.setOnClickListener(null);
    view2131296621 = null;
    view2131296378.setOnClickListener(null);
    view2131296378 = null;
  }
}
