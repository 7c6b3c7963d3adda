/*
 * Connects MusicFragment to its layout: it finds each annotated view by id, stores it in the
 * fragment's field, and routes the six control buttons to onViewClicked. The constructor must run
 * after the layout is inflated because every lookup is required and fails if the view is missing.
 * unbind reverses it by clearing the fields and removing the click listeners, and may run only
 * once.
 */
package com.quavidex.naantelight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.widget.CircularImage;

public class MusicFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; set to null by unbind, which is how a second unbind is detected.
   */
  private MusicFragment target;

  /**
   * Holds the img_play view so unbind can remove its listener.
   */
  private View view2131296417;

  private View view2131296424;

  private View view2131296419;

  private View view2131296420;

  private View view2131296412;

  private View view2131296410;

  @UiThread
  public MusicFragment_ViewBinding(final MusicFragment target, View source) {
    this.target = target;

    View view;
    target.mImgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'mImgHead'", CircularImage.class);
    target.mStartime = Utils.findRequiredViewAsType(source, R.id.tv_startime, "field 'mStartime'", TextView.class);
    target.mMusicSeekbar = Utils.findRequiredViewAsType(source, R.id.music_seekbar, "field 'mMusicSeekbar'", SeekBar.class);
    target.mEndtime = Utils.findRequiredViewAsType(source, R.id.tv_endtime, "field 'mEndtime'", TextView.class);
    target.mCoverBg = Utils.findRequiredViewAsType(source, R.id.cover_bg, "field 'mCoverBg'", TextView.class);
    // img_play is both the mImgPlayStatus field and a click target, so one lookup serves both and
    // castView checks its type.
    view = Utils.findRequiredView(source, R.id.img_play, "field 'mImgPlayStatus' and method 'onViewClicked'");
    target.mImgPlayStatus = Utils.castView(view, R.id.img_play, "field 'mImgPlayStatus'", ImageView.class);
    view2131296417 = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the main thread re-enables
    // clicks, then passes the view to onViewClicked for its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_voice_start, "method 'onViewClicked'");
    view2131296424 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_playlist, "method 'onViewClicked'");
    view2131296419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_pre, "method 'onViewClicked'");
    view2131296420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_next, "method 'onViewClicked'");
    view2131296412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_more, "method 'onViewClicked'");
    view2131296410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicFragment target = this.target;
    // A second unbind fails here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgHead = null;
    target.mStartime = null;
    target.mMusicSeekbar = null;
    target.mEndtime = null;
    target.mCoverBg = null;
    target.mImgPlayStatus = null;

    // Listeners are removed before the references are dropped so the views no longer call into the
    // fragment.
    view2131296417.setOnClickListener(null);
    view2131296417 = null;
    view2131296424.setOnClickListener(null);
    view2131296424 = null;
    view2131296419.setOnClickListener(null);
    view2131296419 = null;
    view2131296420.setOnClickListener(null);
    view2131296420 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
    view2131296410.setOnClickListener(null);
    view2131296410 = null;
  }
}
