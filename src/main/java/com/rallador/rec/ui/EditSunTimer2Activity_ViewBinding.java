/*
 * Binds EditSunTimer2Activity's view fields to views found by id under a root view. It also sends
 * clicks from the sunset and sunrise check buttons and the save button to the activity's handler
 * methods. The one-argument constructor uses the window's decor view as the root, so it only finds
 * the views once the activity's content view has been set. unbind nulls every bound field, removes
 * the three click listeners and drops the target, and it can succeed only once.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.itheima.wheelpicker.WheelPicker;
import com.rallador.rec.R;

public class EditSunTimer2Activity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the binding has already been cleared.
   */
  private EditSunTimer2Activity target;

  /**
   * These three views are kept only so unbind can remove their click listeners later; the other
   * bound views have no listener to remove.
   */
  private View sunsetCheckButtonView;

  private View sunriseCheckButtonView;

  private View saveBtnView;

  @UiThread
  public EditSunTimer2Activity_ViewBinding(EditSunTimer2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditSunTimer2Activity_ViewBinding(final EditSunTimer2Activity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description string names the field
    // and method in that error. The sunset and sunrise check buttons both call the same
    // onSunriseSunsetButtonClicked.
    view = Utils.findRequiredView(source, R.id.sunsetCheckButton, "field 'sunsetCheckButton' and method 'onSunriseSunsetButtonClicked'");
    target.sunsetCheckButton = Utils.castView(view, R.id.sunsetCheckButton, "field 'sunsetCheckButton'", Button.class);
    sunsetCheckButtonView = view;
    // DebouncingOnClickListener suppresses a click that arrives in the same frame as an earlier
    // one, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSunriseSunsetButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.sunriseCheckButton, "field 'sunriseCheckButton' and method 'onSunriseSunsetButtonClicked'");
    target.sunriseCheckButton = Utils.castView(view, R.id.sunriseCheckButton, "field 'sunriseCheckButton'", Button.class);
    sunriseCheckButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSunriseSunsetButtonClicked();
      }
    });
    // Views without click handlers are looked up and cast in one step; a missing id or a view of
    // the wrong type throws at once.
    target.sunsetCheckbox = Utils.findRequiredViewAsType(source, R.id.sunsetCheckbox, "field 'sunsetCheckbox'", CheckBox.class);
    target.sunriseCheckbox = Utils.findRequiredViewAsType(source, R.id.sunriseCheckbox, "field 'sunriseCheckbox'", CheckBox.class);
    target.labelSunset = Utils.findRequiredViewAsType(source, R.id.label_sunset, "field 'labelSunset'", TextView.class);
    target.labelSunrise = Utils.findRequiredViewAsType(source, R.id.label_sunrise, "field 'labelSunrise'", TextView.class);
    target.sunsetOffsetWheel = Utils.findRequiredViewAsType(source, R.id.sunsetOffsetWheel, "field 'sunsetOffsetWheel'", WheelPicker.class);
    target.closeTypeWheel = Utils.findRequiredViewAsType(source, R.id.closeTypeWheel, "field 'closeTypeWheel'", WheelPicker.class);
    target.openTypeWheel = Utils.findRequiredViewAsType(source, R.id.openTypeWheel, "field 'openTypeWheel'", WheelPicker.class);
    target.sunriseOffsetWheel = Utils.findRequiredViewAsType(source, R.id.sunriseOffsetWheel, "field 'sunriseOffsetWheel'", WheelPicker.class);
    target.sunsetTimeWheel = Utils.findRequiredViewAsType(source, R.id.sunsetTimeWheel, "field 'sunsetTimeWheel'", WheelPicker.class);
    target.sunriseTimeWheel = Utils.findRequiredViewAsType(source, R.id.sunriseTimeWheel, "field 'sunriseTimeWheel'", WheelPicker.class);
    target.countDownTimeWheel = Utils.findRequiredViewAsType(source, R.id.countDownTimeWheel, "field 'countDownTimeWheel'", WheelPicker.class);
    // The save button follows the same find, cast and keep pattern as the check buttons, but its
    // handler is saveAction.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'saveBtn' and method 'saveAction'");
    target.saveBtn = Utils.castView(view, R.id.btn_save, "field 'saveBtn'", Button.class);
    saveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditSunTimer2Activity target = this.target;
    // A second call fails here with a clear message instead of dereferencing the nulled views
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sunsetCheckButton = null;
    target.sunriseCheckButton = null;
    target.sunsetCheckbox = null;
    target.sunriseCheckbox = null;
    target.labelSunset = null;
    target.labelSunrise = null;
    target.sunsetOffsetWheel = null;
    target.closeTypeWheel = null;
    target.openTypeWheel = null;
    target.sunriseOffsetWheel = null;
    target.sunsetTimeWheel = null;
    target.sunriseTimeWheel = null;
    target.countDownTimeWheel = null;
    target.saveBtn = null;

    // The anonymous listeners capture target, so removing them stops these views from keeping the
    // activity reachable.
    sunsetCheckButtonView.setOnClickListener(null);
    sunsetCheckButtonView = null;
    sunriseCheckButtonView.setOnClickListener(null);
    sunriseCheckButtonView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
  }
}
