/*
 * Wires the views of the EditTimerActivity layout into the activity's fields and routes their
 * clicks, then undoes that wiring in unbind. The constructor looks up each view by id under a root
 * view and stores it in the matching target field. For each clickable view it also keeps a private
 * reference, so unbind can detach the listener later. The seven day buttons and the save button
 * all forward to target.onClick, and the all button forwards to allClicked. The checkboxes, labels
 * and the two time pickers are bound without listeners.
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

public class EditTimerActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which sets it to null and then treats that null as
   * the sign that the bindings are already cleared.
   */
  private EditTimerActivity target;

  /**
   * These hold the views that got a click listener, kept apart from the target's fields so unbind
   * can still reach them after those fields are nulled.
   */
  private View viewTvDay7;
  private View viewTvDay1;
  private View viewTvDay2;
  private View viewTvDay3;
  private View viewTvDay4;
  private View viewTvDay5;
  private View viewTvDay6;
  private View viewTvAll;
  private View viewBtnSave;

  /**
   * Uses the activity window's decor view as the lookup root, so every id is searched across the
   * whole window.
   */
  @UiThread
  public EditTimerActivity_ViewBinding(EditTimerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditTimerActivity_ViewBinding(final EditTimerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is not found under source, so a
    // layout missing any of these ids fails here instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.tv_day7, "field 'tv_day7' and method 'onClick'");
    // castView also checks the view's type, so an id that points at something other than a Button
    // fails at bind time.
    target.tv_day7 = Utils.castView(view, R.id.tv_day7, "field 'tv_day7'", Button.class);
    viewTvDay7 = view;
    // DebouncingOnClickListener drops clicks that arrive in rapid succession. Passing the clicked
    // view lets one target.onClick serve all seven day buttons and the save button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day1, "field 'tv_day1' and method 'onClick'");
    target.tv_day1 = Utils.castView(view, R.id.tv_day1, "field 'tv_day1'", Button.class);
    viewTvDay1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day2, "field 'tv_day2' and method 'onClick'");
    target.tv_day2 = Utils.castView(view, R.id.tv_day2, "field 'tv_day2'", Button.class);
    viewTvDay2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day3, "field 'tv_day3' and method 'onClick'");
    target.tv_day3 = Utils.castView(view, R.id.tv_day3, "field 'tv_day3'", Button.class);
    viewTvDay3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day4, "field 'tv_day4' and method 'onClick'");
    target.tv_day4 = Utils.castView(view, R.id.tv_day4, "field 'tv_day4'", Button.class);
    viewTvDay4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day5, "field 'tv_day5' and method 'onClick'");
    target.tv_day5 = Utils.castView(view, R.id.tv_day5, "field 'tv_day5'", Button.class);
    viewTvDay5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day6, "field 'tv_day6' and method 'onClick'");
    target.tv_day6 = Utils.castView(view, R.id.tv_day6, "field 'tv_day6'", Button.class);
    viewTvDay6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Unlike the day buttons, this button calls allClicked with no view argument.
    view = Utils.findRequiredView(source, R.id.tv_all, "field 'tv_all' and method 'allClicked'");
    target.tv_all = Utils.castView(view, R.id.tv_all, "field 'tv_all'", Button.class);
    viewTvAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.allClicked();
      }
    });
    // Views bound with no listener need no saved reference, because unbind only has to null their
    // fields.
    target.checkBoxOn = Utils.findRequiredViewAsType(source, R.id.onCheckbox, "field 'checkBoxOn'", CheckBox.class);
    target.checkBoxOff = Utils.findRequiredViewAsType(source, R.id.offCheckbox, "field 'checkBoxOff'", CheckBox.class);
    target.labelFrom = Utils.findRequiredViewAsType(source, R.id.label_from, "field 'labelFrom'", TextView.class);
    target.labelTo = Utils.findRequiredViewAsType(source, R.id.label_to, "field 'labelTo'", TextView.class);
    target.ctpON = Utils.findRequiredViewAsType(source, R.id.picker_on, "field 'ctpON'", CustomTimePicker.class);
    target.ctpOFF = Utils.findRequiredViewAsType(source, R.id.picker_off, "field 'ctpOFF'", CustomTimePicker.class);
    // The field name saveBtn differs from the id btn_save; the description string names the field
    // so that a lookup failure is reported against it.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'saveBtn' and method 'onClick'");
    target.saveBtn = Utils.castView(view, R.id.btn_save, "field 'saveBtn'", Button.class);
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
    // The target is copied to a local so this.target can be cleared before the fields are nulled
    // through the local.
    EditTimerActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the target first means any second unbind call hits the check above and throws.
    this.target = null;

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

    // Removing the listeners means the views no longer hold anonymous objects that capture the
    // activity. Each saved reference is then nulled.
    viewTvDay7.setOnClickListener(null);
    viewTvDay7 = null;
    viewTvDay1.setOnClickListener(null);
    viewTvDay1 = null;
    viewTvDay2.setOnClickListener(null);
    viewTvDay2 = null;
    viewTvDay3.setOnClickListener(null);
    viewTvDay3 = null;
    viewTvDay4.setOnClickListener(null);
    viewTvDay4 = null;
    viewTvDay5.setOnClickListener(null);
    viewTvDay5 = null;
    viewTvDay6.setOnClickListener(null);
    viewTvDay6 = null;
    viewTvAll.setOnClickListener(null);
    viewTvAll = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
  }
}
