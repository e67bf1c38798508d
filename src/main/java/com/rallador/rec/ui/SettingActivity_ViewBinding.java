/*
 * Finds the settings screen's views under a source view and assigns eight of them to activity
 * fields. The three display views get no listener. The five clickable views each get a debounced
 * listener that passes the clicked view on, and each is also kept in a private field. unbind first
 * nulls the activity's eight fields and then detaches the listeners through those private fields.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.rallador.rec.custom.SwitchView;
import com.rallador.rec.sdk.widget.CircleImageView;

/**
 * Connects the views in layout_setting to SettingActivity's fields and routes the account and
 * push rows, the push switch and the two account labels to onClick().
 */
public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Null marks an instance that is already unbound; unbind reads it once into a local before
   * clearing it.
   */
  private SettingActivity target;

  /**
   * These five hold the views that received listeners, apart from the activity's fields, which
   * unbind nulls before it detaches anything.
   */
  private View pushSwitchView;
  private View cancelUserView;
  private View btnChangePasswordView;
  private View pushLayoutView;
  private View accountLayoutView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the decor view as the search root, so setContentView must have run before.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // Display-only views are bound by type with no listener, so unbind only has to null them.
    target.rlCanvers = Utils.findRequiredViewAsType(source, R.id.rl_canvers, "field 'rlCanvers'", RelativeLayout.class);
    target.accountImg = Utils.findRequiredViewAsType(source, R.id.accountImg, "field 'accountImg'", CircleImageView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.account, "field 'tvAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.pushSwitch, "field 'pushSwitch' and method 'onClick'");
    // setOnClickListener on the next line replaces any click listener the SwitchView set on
    // itself, since a View holds only one.
    target.pushSwitch = Utils.castView(view, R.id.pushSwitch, "field 'pushSwitch'", SwitchView.class);
    pushSwitchView = view;
    // Debouncing drops a second click that arrives before the first click's re-enable has run on
    // the main thread, so a double tap on any of these five views reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.label_cancel_user, "field 'cancelUser' and method 'onClick'");
    target.cancelUser = Utils.castView(view, R.id.label_cancel_user, "field 'cancelUser'", TextView.class);
    cancelUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.label_change_password, "field 'btnChangePassword' and method 'onClick'");
    target.btnChangePassword = Utils.castView(view, R.id.label_change_password, "field 'btnChangePassword'", TextView.class);
    btnChangePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pushLayout, "field 'pushLayout' and method 'onClick'");
    target.pushLayout = Utils.castView(view, R.id.pushLayout, "field 'pushLayout'", RelativeLayout.class);
    pushLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.accountLayout, "field 'accountLayout' and method 'onClick'");
    target.accountLayout = Utils.castView(view, R.id.accountLayout, "field 'accountLayout'", RelativeLayout.class);
    accountLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlCanvers = null;
    target.accountImg = null;
    target.tvAccount = null;
    target.pushSwitch = null;
    target.cancelUser = null;
    target.btnChangePassword = null;
    target.pushLayout = null;
    target.accountLayout = null;

    // Detaching the listeners drops the anonymous classes' reference to target, which is the
    // activity.
    pushSwitchView.setOnClickListener(null);
    pushSwitchView = null;
    cancelUserView.setOnClickListener(null);
    cancelUserView = null;
    btnChangePasswordView.setOnClickListener(null);
    btnChangePasswordView = null;
    pushLayoutView.setOnClickListener(null);
    pushLayoutView = null;
    accountLayoutView.setOnClickListener(null);
    accountLayoutView = null;
  }
}
