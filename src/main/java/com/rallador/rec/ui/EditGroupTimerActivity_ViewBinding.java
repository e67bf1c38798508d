/*
 * Wires the group timer editing screen's views into the activity and routes their clicks to its
 * handlers, using Butter Knife helpers. The constructor looks up each view by id under a root
 * view, stores it in the activity's fields and attaches click listeners. Views that get listeners
 * are also kept here so that unbind can detach them later. The constructor must run before the
 * activity touches those fields, and unbind undoes all of it exactly once.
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

import com.rallador.rec.R;
import com.rallador.rec.sdk.widget.timepicker.CustomTimePicker;

/**
 * Holds the bound activity plus every view given a click listener; a null target marks the
 * bindings as already cleared.
 */
public class EditGroupTimerActivity_ViewBinding implements Unbinder {
  private EditGroupTimerActivity target;

  /**
   * One field per clickable view, kept only so unbind can remove that view's listener without
   * searching the layout again.
   */
  private View day7View;
  private View day1View;
  private View day2View;
  private View day3View;
  private View day4View;
  private View day5View;
  private View day6View;
  private View allView;
  private View saveBtnView;

  @UiThread
  public EditGroupTimerActivity_ViewBinding(EditGroupTimerActivity target) {
    // Uses the window's decor view as the search root, so every id below must exist somewhere in
    // the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditGroupTimerActivity_ViewBinding(final EditGroupTimerActivity target, View source) {
    this.target = target;

    View view;
    // Throws instead of returning null when the id is absent from the layout, and the description
    // string names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_day7, "field 'tv_day7' and method 'onClick'");
    target.tv_day7 = Utils.castView(view, R.id.tv_day7, "field 'tv_day7'", Button.class);
    day7View = view;
    // The debouncing listener drops rapid repeat taps, so a double tap triggers the handler once
    // rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All seven day buttons and the save button share this single handler, which must tell
        // them apart by the clicked view's id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day1, "field 'tv_day1' and method 'onClick'");
    target.tv_day1 = Utils.castView(view, R.id.tv_day1, "field 'tv_day1'", Button.class);
    day1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day2, "field 'tv_day2' and method 'onClick'");
    target.tv_day2 = Utils.castView(view, R.id.tv_day2, "field 'tv_day2'", Button.class);
    day2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day3, "field 'tv_day3' and method 'onClick'");
    target.tv_day3 = Utils.castView(view, R.id.tv_day3, "field 'tv_day3'", Button.class);
    day3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day4, "field 'tv_day4' and method 'onClick'");
    target.tv_day4 = Utils.castView(view, R.id.tv_day4, "field 'tv_day4'", Button.class);
    day4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day5, "field 'tv_day5' and method 'onClick'");
    target.tv_day5 = Utils.castView(view, R.id.tv_day5, "field 'tv_day5'", Button.class);
    day5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day6, "field 'tv_day6' and method 'onClick'");
    target.tv_day6 = Utils.castView(view, R.id.tv_day6, "field 'tv_day6'", Button.class);
    day6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Unlike the day buttons, the all button calls a handler that takes no view argument.
    view = Utils.findRequiredView(source, R.id.tv_all, "field 'tv_all' and method 'allClicked'");
    target.tv_all = Utils.castView(view, R.id.tv_all, "field 'tv_all'", Button.class);
    allView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.allClicked();
      }
    });
    // These six views get no listener, so each is found and cast in a single step and no reference
    // is kept in this class.
    target.checkBoxOn = Utils.findRequiredViewAsType(source, R.id.onCheckbox, "field 'checkBoxOn'", CheckBox.class);
    target.checkBoxOff = Utils.findRequiredViewAsType(source, R.id.offCheckbox, "field 'checkBoxOff'", CheckBox.class);
    target.labelFrom = Utils.findRequiredViewAsType(source, R.id.label_from, "field 'labelFrom'", TextView.class);
    target.labelTo = Utils.findRequiredViewAsType(source, R.id.label_to, "field 'labelTo'", TextView.class);
    target.ctpON = Utils.findRequiredViewAsType(source, R.id.picker_on, "field 'ctpON'", CustomTimePicker.class);
    target.ctpOFF = Utils.findRequiredViewAsType(source, R.id.picker_off, "field 'ctpOFF'", CustomTimePicker.class);
    // The save button is bound last, after the pickers and checkboxes are already in the
    // activity's fields.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'saveBtn' and method 'onClick'");
    target.saveBtn = Utils.castView(view, R.id.btn_save, "field 'saveBtn'", Button.class);
    saveBtnView = view;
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
    // Copies the target and then clears the field, so a second call fails with the exception below
    // instead of silently clearing the fields again.
    EditGroupTimerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view field on the activity so that it no longer holds references to the layout
    // after unbinding.
    target.tv_day7 = null;
    target.tv_day1 = null;
    target.tv_day2 = null;
    target.tv_day3 = null;
    target.tv_day4 = null;
    target.tv_day5 = null;
    target.tv_day6 = null;
    target.tv_all = null;
    target.checkBoxOn = null;
    target.checkBoxOff = null;
    target.labelFrom = null;
    target.labelTo = null;
    target.ctpON = null;
    target.ctpOFF = null;
    target.saveBtn = null;

    // Each anonymous listener captures the activity, so removing the listeners stops the views
    // from keeping the activity reachable.
    day7View.setOnClickListener(null);
    day7View = null;
    day1View.setOnClickListener(null);
    day1View = null;
    day2View.setOnClickListener(null);
    day2View = null;
    day3View.setOnClickListener(null);
    day3View = null;
    day4View.setOnClickListener(null);
    day4View = null;
    day5View.setOnClickListener(null);
    day5View = null;
    day6View.setOnClickListener(null);
    day6View = null;
    allView.setOnClickListener(null);
    allView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
  }
}
