/*
 * Connects GroupDetailActivity's bound fields to views looked up by id under a root view, checking
 * each view's type. It also wires the two power buttons to onPowerOnClicked and onPowerOffClicked
 * through debouncing click listeners. unbind reverses this: it nulls every bound field and
 * detaches both listeners, and a second call throws IllegalStateException.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.rallador.rec.sdk.widget.CustomViewPager;

public class GroupDetailActivity_ViewBinding implements Unbinder {
  private GroupDetailActivity target;

  /**
   * Kept so unbind can detach the power-on click listener.
   */
  private View view2131296720;

  /**
   * Kept so unbind can detach the power-off click listener.
   */
  private View view2131296719;

  @UiThread
  public GroupDetailActivity_ViewBinding(GroupDetailActivity target) {
    // Without an explicit root, views are searched in the window's decor view, so the content view
    // must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupDetailActivity_ViewBinding(final GroupDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field if the id is missing or the view has
    // another type.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout_main, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_main, "field 'mViewPager'", CustomViewPager.class);
    target.brightnessPicker = Utils.findRequiredViewAsType(source, R.id.brightnessPicker, "field 'brightnessPicker'", SeekBar.class);
    target.colorPicker = Utils.findRequiredViewAsType(source, R.id.colorPicker, "field 'colorPicker'", SeekBar.class);
    target.currentBrightness = Utils.findRequiredViewAsType(source, R.id.currentBrightness, "field 'currentBrightness'", TextView.class);
    target.currentTemprature = Utils.findRequiredViewAsType(source, R.id.currentTemprature, "field 'currentTemprature'", TextView.class);
    target.dimmerLayout = Utils.findRequiredViewAsType(source, R.id.dimmerLayout, "field 'dimmerLayout'", LinearLayout.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'mRadioGroup'", RadioGroup.class);
    // The power view is looked up once and then cast, so the same view both fills the field and
    // receives the click listener.
    view = Utils.findRequiredView(source, R.id.mPowerOn, "field 'mPowerOn' and method 'onPowerOnClicked'");
    target.mPowerOn = Utils.castView(view, R.id.mPowerOn, "field 'mPowerOn'", RadioButton.class);
    view2131296720 = view;
    // DebouncingOnClickListener ignores a repeat click in quick succession, so a fast double tap
    // sends one power command.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPowerOnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.mPowerOff, "field 'mPowerOff' and method 'onPowerOffClicked'");
    target.mPowerOff = Utils.castView(view, R.id.mPowerOff, "field 'mPowerOff'", RadioButton.class);
    view2131296719 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPowerOffClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupDetailActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.brightnessPicker = null;
    target.colorPicker = null;
    target.currentBrightness = null;
    target.currentTemprature = null;
    target.dimmerLayout = null;
    target.mRadioGroup = null;
    target.mPowerOn = null;
    target.mPowerOff = null;

    // Listeners are detached so the buttons no longer call into the activity.
    view2131296720.setOnClickListener(null);
    view2131296720 = null;
    view2131296719.setOnClickListener(null);
    view2131296719 = null;
  }
}
