/*
 * Links APGuide2Activity's next field to the R.id.next view and sends its clicks, through a
 * debouncing listener, to onNextClicked. unbind undoes both.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;

public class APGuide2Activity_ViewBinding implements Unbinder {
  private APGuide2Activity target;

  private View view2131296756;

  @UiThread
  public APGuide2Activity_ViewBinding(APGuide2Activity target) {
    // Searches the window's decor view, the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public APGuide2Activity_ViewBinding(final APGuide2Activity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no R.id.next; the message names the field and method that need it.
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onNextClicked'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    view2131296756 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    APGuide2Activity target = this.target;
    // A second unbind fails instead of passing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.next = null;

    // Removing the listener drops its reference to the activity.
    view2131296756.setOnClickListener(null);
    view2131296756 = null;
  }
}
