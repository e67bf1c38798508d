/*
 * Connects ModuleHelpGuideActivity's views to its fields and routes next-button taps to
 * onNextClick through a debounced listener. unbind reverses this and may run only once.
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

public class ModuleHelpGuideActivity_ViewBinding implements Unbinder {
  private ModuleHelpGuideActivity target;

  private View nextView;

  @UiThread
  public ModuleHelpGuideActivity_ViewBinding(ModuleHelpGuideActivity target) {
    // Looks views up from the window's decor view, so the layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModuleHelpGuideActivity_ViewBinding(final ModuleHelpGuideActivity target, View source) {
    this.target = target;

    View view;
    target.socketAnimation = Utils.findRequiredViewAsType(source, R.id.socketAnimation, "field 'socketAnimation'", ImageView.class);
    // Kept in nextView so unbind can still remove the listener after the target field is nulled.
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
    ModuleHelpGuideActivity target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.socketAnimation = null;
    target.next = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
