/*
 * Binds the views of the router detail screen to fields of a RouterDetailActivity, wires their
 * clicks, and undoes both in unbind. Each view is looked up under the given root by resource id
 * and cast to the field's type. The twelve clickable ones also get a debouncing listener that
 * forwards the clicked view to the activity's onClick, and they are remembered in this object's
 * fields. unbind clears the activity's fields, then detaches those twelve listeners, and throws if
 * called a second time.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.rallador.rec.custom.SwitchView;
import com.rallador.rec.sdk.widget.CircleImageView;

public class RouterDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a null here means bindings were already cleared.
   */
  private RouterDetailActivity target;

  /**
   * The twelve clickable views, held only so unbind can remove their listeners after the
   * activity's fields are nulled.
   */
  private View mDeviceImageView;
  private View layoutRestartView;
  private View layoutPowerView;
  private View switchRestartView;
  private View switchPowerOffView;
  private View layoutRestartSwitchView;
  private View layoutPowerSwitchView;
  private View otherSettingView;
  private View thirtySecondsView;
  private View oneMinuteView;
  private View twoMinutesView;
  private View threeMinutesView;

  @UiThread
  public RouterDetailActivity_ViewBinding(RouterDetailActivity target) {
    // The decor view is the root for every lookup, so this constructor needs the activity's
    // content view to be set already, or the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RouterDetailActivity_ViewBinding(final RouterDetailActivity target, View source) {
    this.target = target;

    View view;
    // Lookup and cast are split for clickable views so the same raw view can be stored in the
    // activity, kept here, and given a listener.
    view = Utils.findRequiredView(source, R.id.mDeviceImage, "field 'mDeviceImage' and method 'onClick'");
    target.mDeviceImage = Utils.castView(view, R.id.mDeviceImage, "field 'mDeviceImage'", CircleImageView.class);
    mDeviceImageView = view;
    // Every listener in this class calls the same onClick with the clicked view. onClick therefore
    // has to branch on that view to tell apart the image, layouts, switches, button and radio
    // buttons. The debouncing base class drops a click that arrives before clicks are re-enabled
    // on the main thread after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutRestart, "field 'mLayoutRestart' and method 'onClick'");
    target.mLayoutRestart = Utils.castView(view, R.id.layoutRestart, "field 'mLayoutRestart'", RelativeLayout.class);
    layoutRestartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutPower, "field 'mLayoutPower' and method 'onClick'");
    target.mLayoutPower = Utils.castView(view, R.id.layoutPower, "field 'mLayoutPower'", RelativeLayout.class);
    layoutPowerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Found and cast in one step with no listener, so unbind has nothing to detach here beyond
    // clearing the field.
    target.rlCanvers = Utils.findRequiredViewAsType(source, R.id.rl_canvers, "field 'rlCanvers'", RelativeLayout.class);
    target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
    // The switch views and the layouts named for them are bound as separate clickable views, and
    // each reaches onClick with itself as the argument.
    view = Utils.findRequiredView(source, R.id.switchRestart, "field 'ivSwitchRestart' and method 'onClick'");
    target.ivSwitchRestart = Utils.castView(view, R.id.switchRestart, "field 'ivSwitchRestart'", SwitchView.class);
    switchRestartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchPoweroff, "field 'ivSwitchPowerOff' and method 'onClick'");
    target.ivSwitchPowerOff = Utils.castView(view, R.id.switchPoweroff, "field 'ivSwitchPowerOff'", SwitchView.class);
    switchPowerOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutRestartSwitch, "field 'switchRestartLayout' and method 'onClick'");
    target.switchRestartLayout = Utils.castView(view, R.id.layoutRestartSwitch, "field 'switchRestartLayout'", RelativeLayout.class);
    layoutRestartSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutPowerSwitch, "field 'switchPowerOffLayout' and method 'onClick'");
    target.switchPowerOffLayout = Utils.castView(view, R.id.layoutPowerSwitch, "field 'switchPowerOffLayout'", RelativeLayout.class);
    layoutPowerSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Text labels are bound without listeners; a missing or differently typed view throws with the
    // quoted field name.
    target.tvAlarm = Utils.findRequiredViewAsType(source, R.id.labelAlarm, "field 'tvAlarm'", TextView.class);
    target.tvPowerHour = Utils.findRequiredViewAsType(source, R.id.labelPowerHour, "field 'tvPowerHour'", TextView.class);
    target.tvPowerMinute = Utils.findRequiredViewAsType(source, R.id.labelPowerMinute, "field 'tvPowerMinute'", TextView.class);
    target.tv_repeat = Utils.findRequiredViewAsType(source, R.id.tv_repeat, "field 'tv_repeat'", TextView.class);
    view = Utils.findRequiredView(source, R.id.otherSetting, "field 'otherSetting' and method 'onClick'");
    target.otherSetting = Utils.castView(view, R.id.otherSetting, "field 'otherSetting'", Button.class);
    otherSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The four duration radio buttons report through onClick, not a checked-change listener, so a
    // click on an already checked button still reaches onClick.
    view = Utils.findRequiredView(source, R.id.thirtySeconds, "field 'thirtySeconds' and method 'onClick'");
    target.thirtySeconds = Utils.castView(view, R.id.thirtySeconds, "field 'thirtySeconds'", RadioButton.class);
    thirtySecondsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.oneMinute, "field 'oneMinute' and method 'onClick'");
    target.oneMinute = Utils.castView(view, R.id.oneMinute, "field 'oneMinute'", RadioButton.class);
    oneMinuteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.twoMinutes, "field 'twoMinutes' and method 'onClick'");
    target.twoMinutes = Utils.castView(view, R.id.twoMinutes, "field 'twoMinutes'", RadioButton.class);
    twoMinutesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.threeMinutes, "field 'threeMinutes' and method 'onClick'");
    target.threeMinutes = Utils.castView(view, R.id.threeMinutes, "field 'threeMinutes'", RadioButton.class);
    threeMinutesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // As with every required lookup, this throws if the id is missing under source.
    target.routerV2Layout = Utils.findRequiredViewAsType(source, R.id.routerV2Layout, "field 'routerV2Layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading into a local and nulling the field before any clearing makes a repeated call fail
    // fast with the exception below.
    RouterDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each activity field so later code in the activity sees null for these views.
    target.mDeviceImage = null;
    target.mLayoutRestart = null;
    target.mLayoutPower = null;
    target.rlCanvers = null;
    target.rlProgress = null;
    target.ivSwitchRestart = null;
    target.ivSwitchPowerOff = null;
    target.switchRestartLayout = null;
    target.switchPowerOffLayout = null;
    target.tvAlarm = null;
    target.tvPowerHour = null;
    target.tvPowerMinute = null;
    target.tv_repeat = null;
    target.otherSetting = null;
    target.thirtySeconds = null;
    target.oneMinute = null;
    target.twoMinutes = null;
    target.threeMinutes = null;
    target.routerV2Layout = null;

    // Removing each listener breaks the view-to-activity reference the anonymous listener holds;
    // the view fields are then nulled so this object keeps no views either.
    mDeviceImageView.setOnClickListener(null);
    mDeviceImageView = null;
    layoutRestartView.setOnClickListener(null);
    layoutRestartView = null;
    layoutPowerView.setOnClickListener(null);
    layoutPowerView = null;
    switchRestartView.setOnClickListener(null);
    switchRestartView = null;
    switchPowerOffView.setOnClickListener(null);
    switchPowerOffView = null;
    layoutRestartSwitchView.setOnClickListener(null);
    layoutRestartSwitchView = null;
    layoutPowerSwitchView.setOnClickListener(null);
    layoutPowerSwitchView = null;
    otherSettingView.setOnClickListener(null);
    otherSettingView = null;
    thirtySecondsView.setOnClickListener(null);
    thirtySecondsView = null;
    oneMinuteView.setOnClickListener(null);
    oneMinuteView = null;
    twoMinutesView.setOnClickListener(null);
    twoMinutesView = null;
    threeMinutesView.setOnClickListener(null);
    threeMinutesView = null;
  }
}
