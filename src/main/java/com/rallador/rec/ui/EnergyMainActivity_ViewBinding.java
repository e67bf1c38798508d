package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallador.rec.R;

/**
 * Binds EnergyMainActivity's tab layout and view pager into its fields. There are no click
 * handlers, so unbind only nulls fields. Each instance may be unbound only once.
 */
public class EnergyMainActivity_ViewBinding implements Unbinder {
  private EnergyMainActivity target;

  @UiThread
  public EnergyMainActivity_ViewBinding(EnergyMainActivity target) {
    // Looks views up under the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EnergyMainActivity_ViewBinding(EnergyMainActivity target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout_main, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnergyMainActivity target = this.target;
    // Clearing target first makes a second unbind throw here rather than running on cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
