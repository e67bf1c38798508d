/*
 * Connects EditCountDownActivity to its layout: the constructor looks up the radio group, the
 * count-down picker, six preset radio buttons and the save button in source, writes each into the
 * activity's field, and hangs a debounced listener on the seven buttons. unbind() nulls those
 * fields, detaches the seven listeners and marks the binding as spent. Both steps are meant for
 * the UI thread.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.rallador.rec.sdk.widget.timepicker.CustomCountDownPicker;

/**
 * Binds the views of EditCountDownActivity and routes their clicks to it. unbind() reverses all of
 * it and may run only once.
 */
public class EditCountDownActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; the listeners reach it through the constructor's final parameter,
   * not through this field.
   */
  private EditCountDownActivity target;

  /**
   * The seven clickable views are kept here because unbind nulls the activity's fields before it
   * detaches the listeners, and needs another way to reach them.
   */
  private View viewRadioFiveMin;
  private View viewRadioTenMin;
  private View viewRadioFifteenMin;
  private View viewRadioThirtyMin;
  private View viewRadioOneHour;
  private View viewRadioTwoHour;
  private View viewBtnSave;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set or
   * every required lookup fails.
   */
  @UiThread
  public EditCountDownActivity_ViewBinding(EditCountDownActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditCountDownActivity_ViewBinding(final EditCountDownActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing or the view is of another class; the
    // quoted text names the field in that message.
    target.powerGroup = Utils.findRequiredViewAsType(source, R.id.powerGroup, "field 'powerGroup'", RadioGroup.class);
    target.countDownPicker = Utils.findRequiredViewAsType(source, R.id.timePicker, "field 'countDownPicker'", CustomCountDownPicker.class);
    // The six presets and the save button share target.onClick, which tells them apart by view
    // id.
    view = Utils.findRequiredView(source, R.id.radio_five_min, "field 'btnFiveMin' and method 'onClick'");
    target.btnFiveMin = Utils.castView(view, R.id.radio_five_min, "field 'btnFiveMin'", RadioButton.class);
    viewRadioFiveMin = view;
    // Debounced, so repeat taps in quick succession are dropped instead of each reaching onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // v is the clicked view, so tapping the ten-minute preset calls onClick with a view whose
        // getId() is R.id.radio_ten_min.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_ten_min, "field 'btnTenMin' and method 'onClick'");
    target.btnTenMin = Utils.castView(view, R.id.radio_ten_min, "field 'btnTenMin'", RadioButton.class);
    viewRadioTenMin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_fifteen_min, "field 'btnFifteenMin' and method 'onClick'");
    target.btnFifteenMin = Utils.castView(view, R.id.radio_fifteen_min, "field 'btnFifteenMin'", RadioButton.class);
    viewRadioFifteenMin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_thirty_min, "field 'btnthirtyMin' and method 'onClick'");
    // The field's spelling with a lower-case t must match the activity's field exactly, since it
    // is assigned by name here.
    target.btnthirtyMin = Utils.castView(view, R.id.radio_thirty_min, "field 'btnthirtyMin'", RadioButton.class);
    viewRadioThirtyMin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_one_hour, "field 'btnOneHour' and method 'onClick'");
    target.btnOneHour = Utils.castView(view, R.id.radio_one_hour, "field 'btnOneHour'", RadioButton.class);
    viewRadioOneHour = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_two_hour, "field 'btnTwoHour' and method 'onClick'");
    target.btnTwoHour = Utils.castView(view, R.id.radio_two_hour, "field 'btnTwoHour'", RadioButton.class);
    viewRadioTwoHour = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
    viewBtnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditCountDownActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared first, so a repeat call fails at the check above instead of touching nulled views.
    this.target = null;

    // Nulls the activity's view fields so it holds no views after unbind.
    target.powerGroup = null;
    target.countDownPicker = null;
    target.btnFiveMin = null;
    target.btnTenMin = null;
    target.btnFifteenMin = null;
    target.btnthirtyMin = null;
    target.btnOneHour = null;
    target.btnTwoHour = null;
    target.btnSave = null;

    // Each anonymous listener captures target, so detaching it removes the views' path back to the
    // activity.
    viewRadioFiveMin.setOnClickListener(null);
    viewRadioFiveMin = null;
    viewRadioTenMin.setOnClickListener(null);
    viewRadioTenMin = null;
    viewRadioFifteenMin.setOnClickListener(null);
    viewRadioFifteenMin = null;
    viewRadioThirtyMin.setOnClickListener(null);
    viewRadioThirtyMin = null;
    viewRadioOneHour.setOnClickListener(null);
    viewRadioOneHour = null;
    viewRadioTwoHour.setOnClickListener(null);
    viewRadioTwoHour = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
  }
}
