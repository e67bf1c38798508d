/*
 * Binds SocketDetailActivity's views. The constructor looks up each required view by id, assigns
 * it to the activity's field and attaches debounced click listeners to five of them, which call
 * the activity's handler methods. The five clickable views are also kept here. unbind clears the
 * activity's fields, removes those listeners and throws if it is called a second time.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.rallador.rec.sdk.widget.CircleImageView;
import com.rallador.rec.sdk.widget.CustomViewPager;
import com.rallador.rec.ui.widget.AddView;
import com.rallador.rec.ui.widget.DeleteView;
import com.rallador.rec.ui.widget.DimmerView;

public class SocketDetailActivity_ViewBinding implements Unbinder {
  private SocketDetailActivity target;

  /**
   * Kept only so unbind can remove the click listeners attached in the constructor.
   */
  private View panicCheckBoxView;
  private View transparentImageView;
  private View deviceImageView;
  private View energyTextView;
  private View lightStateView;

  @UiThread
  public SocketDetailActivity_ViewBinding(SocketDetailActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SocketDetailActivity_ViewBinding(final SocketDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field if the id is missing or the view
    // has another type.
    target.operateLayout = Utils.findRequiredViewAsType(source, R.id.operateLayout, "field 'operateLayout'", RelativeLayout.class);
    target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.deleteLayout, "field 'deleteLayout'", DeleteView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.mCheckBox, "field 'checkBox'", CheckBox.class);
    // The description string names both the field and the method so a failed lookup shows which
    // binding needs the view.
    view = Utils.findRequiredView(source, R.id.mPanic, "field 'panicCheckBox' and method 'panicCheckBoxClicked'");
    target.panicCheckBox = Utils.castView(view, R.id.mPanic, "field 'panicCheckBox'", CheckBox.class);
    panicCheckBoxView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first one's handling
    // is released, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.panicCheckBoxClicked();
      }
    });
    target.autoCloseView = Utils.findRequiredViewAsType(source, R.id.autoClose, "field 'autoCloseView'", TextView.class);
    // transparent_image_view runs deviceImageClicked, the same handler as the device image below.
    view = Utils.findRequiredView(source, R.id.transparent_image_view, "method 'deviceImageClicked'");
    transparentImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deviceImageClicked();
      }
    });
    // deviceImage is both assigned and made clickable, unlike transparent_image_view, which only
    // gets the listener.
    view = Utils.findRequiredView(source, R.id.device_image, "field 'deviceImage' and method 'deviceImageClicked'");
    target.deviceImage = Utils.castView(view, R.id.device_image, "field 'deviceImage'", CircleImageView.class);
    deviceImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deviceImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.energy, "field 'energyView' and method 'energyLabelClicked'");
    target.energyView = Utils.castView(view, R.id.energy, "field 'energyView'", TextView.class);
    energyTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.energyLabelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lightState, "field 'lightState' and method 'spotLightModeClicked'");
    target.lightState = Utils.castView(view, R.id.lightState, "field 'lightState'", TextView.class);
    lightStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spotLightModeClicked();
      }
    });
    target.extraLayout = Utils.findRequiredViewAsType(source, R.id.extraLayout, "field 'extraLayout'", LinearLayout.class);
    target.customDimerView = Utils.findRequiredViewAsType(source, R.id.customDimerView, "field 'customDimerView'", DimmerView.class);
    target.addLabel = Utils.findRequiredViewAsType(source, R.id.addLabel, "field 'addLabel'", TextView.class);
    target.addLayout = Utils.findRequiredViewAsType(source, R.id.addLayout, "field 'addLayout'", AddView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout_main, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_main, "field 'mViewPager'", CustomViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SocketDetailActivity target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail the check above.
    this.target = null;

    target.operateLayout = null;
    target.deleteLayout = null;
    target.checkBox = null;
    target.panicCheckBox = null;
    target.autoCloseView = null;
    target.deviceImage = null;
    target.energyView = null;
    target.lightState = null;
    target.extraLayout = null;
    target.customDimerView = null;
    target.addLabel = null;
    target.addLayout = null;
    target.mTabLayout = null;
    target.mViewPager = null;

    // Removing listeners drops the anonymous listeners, which hold the activity through target.
    panicCheckBoxView.setOnClickListener(null);
    panicCheckBoxView = null;
    transparentImageView.setOnClickListener(null);
    transparentImageView = null;
    deviceImageView.setOnClickListener(null);
    deviceImageView = null;
    energyTextView.setOnClickListener(null);
    energyTextView = null;
    lightStateView.setOnClickListener(null);
    lightStateView = null;
  }
}
