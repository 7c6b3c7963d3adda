/*
 * Binds SkillsActivity's text and sends the title bar's back view to its onClick; unbind undoes
 * both and throws on a second call.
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

/**
 * The constructor sets the text field and the home view's click handler; unbind clears both so the
 * views no longer reach the activity.
 */
public class SkillsActivity_ViewBinding implements Unbinder {
  private SkillsActivity target;

  private View viewHome;

  @UiThread
  public SkillsActivity_ViewBinding(SkillsActivity target) {
    // When no view is given, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SkillsActivity_ViewBinding(final SkillsActivity target, View source) {
    this.target = target;

    View view;
    target.mContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mContent'", TextView.class);
    // Throws when the layout lacks the home view, naming the method that needs it.
    view = Utils.findRequiredView(source, R.id.home, "method 'onClick'");
    viewHome = view;
    // The debouncing listener ignores a click that comes right after an accepted one.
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
    SkillsActivity target = this.target;
    // target is null only once unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;

    // Removing the listener lets the view drop its reference to the activity.
    viewHome.setOnClickListener(null);
    viewHome = null;
  }
}
