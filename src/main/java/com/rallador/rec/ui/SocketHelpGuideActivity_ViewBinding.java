/*
 * Fills the help activity's view fields from the given source view and routes clicks on the next
 * button to onNextClick through a debouncing listener. The constructors must run after the
 * activity's content view is set, because every lookup is required and fails when an id is
 * missing. unbind clears the fields and the click listener, and it may run only once.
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

public class SocketHelpGuideActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind sees null and throws.
   */
  private SocketHelpGuideActivity target;

  /**
   * Holds the next button so unbind can remove its click listener.
   */
  private View view2131296756;

  @UiThread
  public SocketHelpGuideActivity_ViewBinding(SocketHelpGuideActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SocketHelpGuideActivity_ViewBinding(final SocketHelpGuideActivity target, View source) {
    this.target = target;

    View view;
    target.socketAnimation = Utils.findRequiredViewAsType(source, R.id.socketAnimation, "field 'socketAnimation'", ImageView.class);
    target.longpressAnimation = Utils.findRequiredViewAsType(source, R.id.longpressAnimation, "field 'longpressAnimation'", ImageView.class);
    target.stepThreeLayout = Utils.findRequiredViewAsType(source, R.id.stepThreeLayout, "field 'stepThreeLayout'", RelativeLayout.class);
    target.stepFourLayout = Utils.findRequiredViewAsType(source, R.id.stepFourLayout, "field 'stepFourLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onNextClick'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    view2131296756 = view;
    // The debouncing listener ignores a quick repeat click, so a double tap does not start the
    // location check twice.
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
    // The field is copied and then nulled before the views are cleared, which makes any later call
    // fail at the null check.
    SocketHelpGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.socketAnimation = null;
    target.longpressAnimation = null;
    target.stepThreeLayout = null;
    target.stepFourLayout = null;
    target.next = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    view2131296756.setOnClickListener(null);
    view2131296756 = null;
  }
}
