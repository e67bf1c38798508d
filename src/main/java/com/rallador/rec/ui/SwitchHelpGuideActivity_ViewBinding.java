/*
 * Looks up two image views, two relative layouts and a button under a root view, stores them in a
 * SwitchHelpGuideActivity's fields, and routes taps on the button to onNextClick. The one-argument
 * constructor searches the activity window's decor view; the two-argument one searches whatever
 * root it is given. unbind nulls those fields and detaches the click listener, and it may run only
 * once per binding.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;

public class SwitchHelpGuideActivity_ViewBinding implements Unbinder {
  private SwitchHelpGuideActivity target;

  /**
   * Kept only so that unbind can detach the click listener set on this view.
   */
  private View view2131296756;

  @UiThread
  public SwitchHelpGuideActivity_ViewBinding(SwitchHelpGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SwitchHelpGuideActivity_ViewBinding(final SwitchHelpGuideActivity target, View source) {
    this.target = target;

    View view;
    target.socketAnimation = Utils.findRequiredViewAsType(source, R.id.socketAnimation, "field 'socketAnimation'", ImageView.class);
    target.longpressAnimation = Utils.findRequiredViewAsType(source, R.id.longpressAnimation, "field 'longpressAnimation'", ImageView.class);
    target.stepThreeLayout = Utils.findRequiredViewAsType(source, R.id.stepThreeLayout, "field 'stepThreeLayout'", RelativeLayout.class);
    target.stepFourLayout = Utils.findRequiredViewAsType(source, R.id.stepFourLayout, "field 'stepFourLayout'", RelativeLayout.class);
    // A single lookup serves both the field and the click listener, so the error description names
    // both uses.
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onNextClick'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    view2131296756 = view;
    // DebouncingOnClickListener drops further taps until the main thread has handled the current
    // one, so a quick double tap calls onNextClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SwitchHelpGuideActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.socketAnimation = null;
    target.longpressAnimation = null;
    target.stepThreeLayout = null;
    target.stepFourLayout = null;
    target.next = null;

    // The anonymous listener holds target, so removing it stops the button from keeping the
    // activity reachable.
    view2131296756.setOnClickListener(null);
    view2131296756 = null;
  }
}
