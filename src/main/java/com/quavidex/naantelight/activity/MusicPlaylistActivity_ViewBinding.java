/*
 * Binds the list and title fields of MusicPlaylistActivity, and sends clicks on the back area and
 * the close text to its single onClick, which finishes the screen. The listeners are debounced, so
 * a burst of taps counts once. The two clicked views are kept only so that unbind can detach their
 * listeners.
 */
package com.quavidex.naantelight.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.naantelight.R;

public class MusicPlaylistActivity_ViewBinding implements Unbinder {
  private MusicPlaylistActivity target;

  private View viewLlBack;

  private View viewTvCloseMusic;

  @UiThread
  public MusicPlaylistActivity_ViewBinding(MusicPlaylistActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicPlaylistActivity_ViewBinding(final MusicPlaylistActivity target, View source) {
    this.target = target;

    View view;
    target.mPlaylist = Utils.findRequiredViewAsType(source, R.id.lv_playList, "field 'mPlaylist'", ListView.class);
    target.mTvPlaylist = Utils.findRequiredViewAsType(source, R.id.tv_playlist, "field 'mTvPlaylist'", TextView.class);
    // findRequiredView throws if the id is absent, so the layout must contain both clickable
    // views.
    view = Utils.findRequiredView(source, R.id.LL_back, "method 'onClick'");
    viewLlBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_close_music, "method 'onClick'");
    viewTvCloseMusic = view;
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
    MusicPlaylistActivity target = this.target;
    // A second call fails here because target is cleared first. The listeners are removed so the
    // views no longer hold the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaylist = null;
    target.mTvPlaylist = null;

    viewLlBack.setOnClickListener(null);
    viewLlBack = null;
    viewTvCloseMusic.setOnClickListener(null);
    viewTvCloseMusic = null;
  }
}
