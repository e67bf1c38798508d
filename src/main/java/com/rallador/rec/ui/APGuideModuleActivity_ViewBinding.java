/*
 * Links APGuideModuleActivity's guideIcon and next fields to their views by id, and sends next's
 * clicks, through a debouncing listener, to onNextClick. unbind clears the fields and the
 * listener.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;

public class APGuideModuleActivity_ViewBinding implements Unbinder {
  private APGuideModuleActivity target;

  private View view2131296756;

  @UiThread
  public APGuideModuleActivity_ViewBinding(APGuideModuleActivity target) {
    // Uses the window's decor view as the root for lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public APGuideModuleActivity_ViewBinding(final APGuideModuleActivity target, View source) {
    this.target = target;

    View view;
    // guideIcon has no click handler, so its view is only looked up and checked as an ImageView.
    // It throws if it is missing or of another type.
    target.guideIcon = Utils.findRequiredViewAsType(source, R.id.guideIcon, "field 'guideIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onNextClick'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    view2131296756 = view;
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
    APGuideModuleActivity target = this.target;
    // A second unbind fails instead of passing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.guideIcon = null;
    target.next = null;

    // Removing the listener drops its reference to the activity.
    view2131296756.setOnClickListener(null);
    view2131296756 = null;
  }
}
