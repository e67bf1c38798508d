/*
 * Binds the bulb detail screen's views to the activity's fields and routes clicks on seven of them
 * to the activity's handlers; unbind undoes both. Each constructor looks up every view by ID in
 * one source view and stores it on the activity. Clickable views get a DebouncingOnClickListener,
 * and the raw view is also kept in a field of this class so unbind can detach it later. The
 * expected order is one construction followed by at most one unbind, since a second unbind throws.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.rallador.rec.sdk.widget.CircleImageView;
import com.rallador.rec.ui.widget.AddView;
import com.rallador.rec.ui.widget.DeleteView;

public class BulbDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until unbind, and a null value marks the bindings as
   * already cleared.
   */
  private BulbDetailActivity target;

  /**
   * This and the other *View fields keep the raw clickable views only so unbind can remove their
   * listeners without a second lookup.
   */
  private View customBtnView;

  private View readColorView;

  private View sleepColorView;

  private View cinemaColorView;

  private View customColorView;

  private View deviceImageView;

  private View openDimmerLayoutView;

  @UiThread
  public BulbDetailActivity_ViewBinding(BulbDetailActivity target) {
    // Uses the window's decor view as the lookup root, so it only finds views once the activity's
    // content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BulbDetailActivity_ViewBinding(final BulbDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the ID is absent or the view is not the given class, and
    // the quoted description is used in that error message.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", RelativeLayout.class);
    // Views that take a click are found and cast in two steps, so the untyped View can be kept for
    // listener removal while the activity field gets the typed ImageView.
    view = Utils.findRequiredView(source, R.id.customBtn, "field 'customBtn' and method 'add'");
    target.customBtn = Utils.castView(view, R.id.customBtn, "field 'customBtn'", ImageView.class);
    customBtnView = view;
    // The debouncing listener filters rapid repeat clicks before calling doClick, so add is not
    // run several times by one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add();
      }
    });
    // All four preset colour views share onCustomColorClicked and pass the clicked view, so the
    // handler has to tell them apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.readColor, "field 'readColor' and method 'onCustomColorClicked'");
    target.readColor = Utils.castView(view, R.id.readColor, "field 'readColor'", ImageView.class);
    readColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomColorClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sleepColor, "field 'sleepColor' and method 'onCustomColorClicked'");
    target.sleepColor = Utils.castView(view, R.id.sleepColor, "field 'sleepColor'", ImageView.class);
    sleepColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomColorClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cinemaColor, "field 'cinemaColor' and method 'onCustomColorClicked'");
    target.cinemaColor = Utils.castView(view, R.id.cinemaColor, "field 'cinemaColor'", ImageView.class);
    cinemaColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomColorClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.customColor, "field 'customColor' and method 'onCustomColorClicked'");
    target.customColor = Utils.castView(view, R.id.customColor, "field 'customColor'", ImageView.class);
    customColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomColorClicked(p0);
      }
    });
    // Both sliders are bound as plain SeekBars with no listener here, so any change handling must
    // be set up by the activity itself.
    target.mColorPicker = Utils.findRequiredViewAsType(source, R.id.colorPicker, "field 'mColorPicker'", SeekBar.class);
    target.mBrightnessPicker = Utils.findRequiredViewAsType(source, R.id.brightnessPicker, "field 'mBrightnessPicker'", SeekBar.class);
    target.labelBrightness = Utils.findRequiredViewAsType(source, R.id.brightness, "field 'labelBrightness'", TextView.class);
    target.labelTemperature = Utils.findRequiredViewAsType(source, R.id.colorTemperature, "field 'labelTemperature'", TextView.class);
    target.labelDescripe = Utils.findRequiredViewAsType(source, R.id.tv_descripe, "field 'labelDescripe'", TextView.class);
    // deviceImage and openDimmerLayout both call the same onClick(View), which receives the
    // clicked view to choose its action.
    view = Utils.findRequiredView(source, R.id.mDeviceImage, "field 'deviceImage' and method 'onClick'");
    target.deviceImage = Utils.castView(view, R.id.mDeviceImage, "field 'deviceImage'", CircleImageView.class);
    deviceImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.singleLayout = Utils.findRequiredViewAsType(source, R.id.singleLayout, "field 'singleLayout'", LinearLayout.class);
    target.bulbSignText = Utils.findRequiredViewAsType(source, R.id.bulbSign, "field 'bulbSignText'", TextView.class);
    target.customLayout = Utils.findRequiredViewAsType(source, R.id.customLayout, "field 'customLayout'", LinearLayout.class);
    // bottomSpace is bound as an untyped View, so no class check is made on it, unlike
    // brightnessSpace below, which must be a Space.
    target.bottomSpace = Utils.findRequiredView(source, R.id.bottomSpace, "field 'bottomSpace'");
    view = Utils.findRequiredView(source, R.id.openDimmerLayout, "field 'openDimmerLayout' and method 'onClick'");
    target.openDimmerLayout = Utils.castView(view, R.id.openDimmerLayout, "field 'openDimmerLayout'", RelativeLayout.class);
    openDimmerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.dimmerLayout = Utils.findRequiredViewAsType(source, R.id.dimmerLayout, "field 'dimmerLayout'", LinearLayout.class);
    target.tempratureLayout = Utils.findRequiredViewAsType(source, R.id.tempratureLayout, "field 'tempratureLayout'", LinearLayout.class);
    target.brightnessLayout = Utils.findRequiredViewAsType(source, R.id.brightnessLayout, "field 'brightnessLayout'", LinearLayout.class);
    target.brightnessSpace = Utils.findRequiredViewAsType(source, R.id.brightnessSpace, "field 'brightnessSpace'", Space.class);
    target.operateLayout = Utils.findRequiredViewAsType(source, R.id.operateLayout, "field 'operateLayout'", RelativeLayout.class);
    // deleteLayout and addLayout must be the app's own DeleteView and AddView types, or the lookup
    // throws.
    target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.deleteLayout, "field 'deleteLayout'", DeleteView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.mCheckBox, "field 'checkBox'", CheckBox.class);
    target.addLabel = Utils.findRequiredViewAsType(source, R.id.addLabel, "field 'addLabel'", TextView.class);
    target.addLayout = Utils.findRequiredViewAsType(source, R.id.addLayout, "field 'addLayout'", AddView.class);
    // The tab layout and view pager are only bound here, and linking them together is left to the
    // activity.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout_main, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_main, "field 'mViewPager'", ViewPager.class);
    target.bulbTimerLayout = Utils.findRequiredViewAsType(source, R.id.bulbTimerLayout, "field 'bulbTimerLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BulbDetailActivity target = this.target;
    // A second call finds target already null and throws instead of silently nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so the instance reads as unbound from this point on.
    this.target = null;

    // Nulling the activity's fields drops its references to the bound views.
    target.rootLayout = null;
    target.customBtn = null;
    target.readColor = null;
    target.sleepColor = null;
    target.cinemaColor = null;
    target.customColor = null;
    target.mColorPicker = null;
    target.mBrightnessPicker = null;
    target.labelBrightness = null;
    target.labelTemperature = null;
    target.labelDescripe = null;
    target.deviceImage = null;
    target.singleLayout = null;
    target.bulbSignText = null;
    target.customLayout = null;
    target.bottomSpace = null;
    target.openDimmerLayout = null;
    target.dimmerLayout = null;
    target.tempratureLayout = null;
    target.brightnessLayout = null;
    target.brightnessSpace = null;
    target.operateLayout = null;
    target.deleteLayout = null;
    target.checkBox = null;
    target.addLabel = null;
    target.addLayout = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.bulbTimerLayout = null;

    // Each listener is an anonymous class that captures target, so leaving it on the view would
    // keep the activity reachable through the view, and clearing it breaks that link.
    customBtnView.setOnClickListener(null);
    customBtnView = null;
    readColorView.setOnClickListener(null);
    readColorView = null;
    sleepColorView.setOnClickListener(null);
    sleepColorView = null;
    cinemaColorView.setOnClickListener(null);
    cinemaColorView = null;
    customColorView.setOnClickListener(null);
    customColorView = null;
    deviceImageView.setOnClickListener(null);
    deviceImageView = null;
    openDimmerLayoutView.setOnClickListener(null);
    openDimmerLayoutView = null;
  }
}
