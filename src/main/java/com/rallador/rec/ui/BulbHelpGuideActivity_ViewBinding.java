/*
 * Binds the help guide's two animation images, two step layouts and Next button to the activity's
 * fields, and sends Next clicks to onNextClick through a debouncing listener. unbind clears those
 * fields and the listener, and throws if called a second time.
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

public class BulbHelpGuideActivity_ViewBinding implements Unbinder {
  private BulbHelpGuideActivity target;

  /**
   * Keeps the Next view so unbind can remove its listener.
   */
  private View nextView;

  @UiThread
  public BulbHelpGuideActivity_ViewBinding(BulbHelpGuideActivity target) {
    // Looks up views from the window's decor view, so it needs the content view to be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BulbHelpGuideActivity_ViewBinding(final BulbHelpGuideActivity target, View source) {
    this.target = target;

    View view;
    target.socketAnimation = Utils.findRequiredViewAsType(source, R.id.socketAnimation, "field 'socketAnimation'", ImageView.class);
    target.socketAnimationAP = Utils.findRequiredViewAsType(source, R.id.socketAnimationAP, "field 'socketAnimationAP'", ImageView.class);
    target.stepFourLayout = Utils.findRequiredViewAsType(source, R.id.stepFourLayout, "field 'stepFourLayout'", RelativeLayout.class);
    target.stepFiveLayout = Utils.findRequiredViewAsType(source, R.id.stepFiveLayout, "field 'stepFiveLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onNextClick'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    nextView = view;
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
    BulbHelpGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.socketAnimation = null;
    target.socketAnimationAP = null;
    target.stepFourLayout = null;
    target.stepFiveLayout = null;
    target.next = null;

    // The listener captures target, so it is removed to stop the button from holding the activity.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
