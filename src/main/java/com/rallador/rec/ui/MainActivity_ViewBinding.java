/*
 * Assigns seven views from the main layout to MainActivity and gives three of them their own
 * no-argument handler, so the clicked view is not passed on. The view pager, tab layout, delete
 * layout and rlCanvers are only assigned. unbind() nulls all seven fields, then detaches the three
 * listeners, and throws if run twice.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.rallador.rec.R;

/**
 * Connects the views in layout_main to MainActivity's fields and wires the select-all box, the
 * delete label and the drawer's logout label to their handlers.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Each clickable view is kept so its listener can be removed in unbind().
   */
  private View checkBoxView;
  private View deleteView;
  private View logoutView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the search root, so the layout must be inflated before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_main, "field 'mViewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", SlidingTabLayout.class);
    target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.deleteLayout, "field 'deleteLayout'", RelativeLayout.class);
    // The description string names both the field and the handler, for the error raised on a
    // missing id.
    view = Utils.findRequiredView(source, R.id.mCheckBox, "field 'checkBox' and method 'CheckBoxAction'");
    target.checkBox = Utils.castView(view, R.id.mCheckBox, "field 'checkBox'", CheckBox.class);
    checkBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The box has already toggled by the time CheckBoxAction runs.
        target.CheckBoxAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'delete' and method 'deleteAction'");
    target.delete = Utils.castView(view, R.id.delete, "field 'delete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Rapid taps are merged into one call by the debouncing listener.
        target.deleteAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "field 'logout' and method 'confirmLogout'");
    target.logout = Utils.castView(view, R.id.logout, "field 'logout'", TextView.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmLogout();
      }
    });
    // The order of assignment has no effect here; this view just takes no listener.
    target.rlCanvers = Utils.findRequiredViewAsType(source, R.id.rl_canvers, "field 'rlCanvers'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Guards against a second unbind().
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.tabLayout = null;
    target.deleteLayout = null;
    target.checkBox = null;
    target.delete = null;
    target.logout = null;
    target.rlCanvers = null;

    // Listeners go after the fields, so none keeps the activity reachable.
    checkBoxView.setOnClickListener(null);
    checkBoxView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
