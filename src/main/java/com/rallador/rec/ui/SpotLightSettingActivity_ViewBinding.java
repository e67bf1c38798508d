/*
 * Fills the spotlight activity's two temperature labels and its brightness seek bar from the given
 * source view. Taps on the labels go to onPureWhiteClicked and onWarmWhiteClicked through
 * debouncing listeners. The seek bar is only assigned, since the activity attaches its own
 * listener. unbind clears all three fields and both click listeners, and it may run once.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;

public class SpotLightSettingActivity_ViewBinding implements Unbinder {
  private SpotLightSettingActivity target;

  /**
   * Holds the pure white label so its listener can be removed in unbind.
   */
  private View view2131296827;

  /**
   * Holds the warm white label, kept for the same reason.
   */
  private View view2131297103;

  @UiThread
  public SpotLightSettingActivity_ViewBinding(SpotLightSettingActivity target) {
    // The decor view is the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpotLightSettingActivity_ViewBinding(final SpotLightSettingActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup followed by a typed cast, so a missing id or a non-TextView fails
    // immediately with an exception.
    view = Utils.findRequiredView(source, R.id.pureWhite, "field 'pureWhite' and method 'onPureWhiteClicked'");
    target.pureWhite = Utils.castView(view, R.id.pureWhite, "field 'pureWhite'", TextView.class);
    view2131296827 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPureWhiteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.warmWhite, "field 'warmWhite' and method 'onWarmWhiteClicked'");
    target.warmWhite = Utils.castView(view, R.id.warmWhite, "field 'warmWhite'", TextView.class);
    view2131297103 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWarmWhiteClicked();
      }
    });
    // No listener is attached here; the seek bar's change listener is set in initView.
    target.seekbarBrightness = Utils.findRequiredViewAsType(source, R.id.seekbar_brightness, "field 'seekbarBrightness'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target first makes a second unbind throw instead of clearing the fields twice.
    SpotLightSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pureWhite = null;
    target.warmWhite = null;
    target.seekbarBrightness = null;

    // Detaching both listeners removes the anonymous classes' references to the activity.
    view2131296827.setOnClickListener(null);
    view2131296827 = null;
    view2131297103.setOnClickListener(null);
    view2131297103 = null;
  }
}
