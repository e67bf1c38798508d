/*
 * Finds the count-down edit screen's views under a source view, casts each one to its declared
 * type and stores it in an activity field. The six preset radio buttons and the save button also
 * get a debounced listener that passes the clicked view to the activity's onClick. The view tree
 * must be built before either constructor runs, because every lookup is required. unbind nulls the
 * twelve activity fields and then removes the seven listeners through the private view references.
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
 * Binds ReverseSwitchCountDownEditActivity's views into its fields and wires their click handlers.
 * Each instance may be unbound only once.
 */
public class ReverseSwitchCountDownEditActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, which uses null here as its already-cleared
   * marker.
   */
  private ReverseSwitchCountDownEditActivity target;

  /**
   * Clickable views are kept here only so unbind can detach their listeners.
   */
  private View btnFiveMinView;
  private View btnTenMinView;
  private View btnFifteenMinView;
  private View btnthirtyMinView;
  private View btnOneHourView;
  private View btnTwoHourView;
  private View btnSaveView;

  /**
   * Delegates to the two-argument constructor with the activity's decor view as the search root.
   */
  @UiThread
  public ReverseSwitchCountDownEditActivity_ViewBinding(ReverseSwitchCountDownEditActivity target) {
    // Looks views up under the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws IllegalStateException naming the field when its id is missing, and
   * castView throws when the view has another class, so a layout change shows up at bind time
   * rather than as a later null field.
   */
  @UiThread
  public ReverseSwitchCountDownEditActivity_ViewBinding(final ReverseSwitchCountDownEditActivity target,
      View source) {
    this.target = target;

    View view;
    // The six presets and the save button all feed the single onClick, which branches on the
    // view it receives.
    view = Utils.findRequiredView(source, R.id.radio_five_min, "field 'btnFiveMin' and method 'onClick'");
    // Each clickable view is stored twice: cast into the activity's field, and uncast in
    // btnFiveMinView, which unbind still needs after it has nulled the activity field.
    target.btnFiveMin = Utils.castView(view, R.id.radio_five_min, "field 'btnFiveMin'", RadioButton.class);
    btnFiveMinView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click's re-enable is
    // still pending on the main thread, so a quick double tap on a preset reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_ten_min, "field 'btnTenMin' and method 'onClick'");
    target.btnTenMin = Utils.castView(view, R.id.radio_ten_min, "field 'btnTenMin'", RadioButton.class);
    btnTenMinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_fifteen_min, "field 'btnFifteenMin' and method 'onClick'");
    target.btnFifteenMin = Utils.castView(view, R.id.radio_fifteen_min, "field 'btnFifteenMin'", RadioButton.class);
    btnFifteenMinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_thirty_min, "field 'btnthirtyMin' and method 'onClick'");
    target.btnthirtyMin = Utils.castView(view, R.id.radio_thirty_min, "field 'btnthirtyMin'", RadioButton.class);
    btnthirtyMinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_one_hour, "field 'btnOneHour' and method 'onClick'");
    target.btnOneHour = Utils.castView(view, R.id.radio_one_hour, "field 'btnOneHour'", RadioButton.class);
    btnOneHourView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_two_hour, "field 'btnTwoHour' and method 'onClick'");
    target.btnTwoHour = Utils.castView(view, R.id.radio_two_hour, "field 'btnTwoHour'", RadioButton.class);
    btnTwoHourView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The save button follows the same pattern as the presets but is cast to Button rather than
    // RadioButton.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The picker and the two radio groups are bound without listeners, so unbind only nulls them.
    target.countDownPicker = Utils.findRequiredViewAsType(source, R.id.timePicker, "field 'countDownPicker'", CustomCountDownPicker.class);
    // These two RadioGroups and the two RadioButtons after them get no listener here; any reaction
    // to their changes has to be set up by the activity itself.
    target.powerGroup = Utils.findRequiredViewAsType(source, R.id.powerGroup, "field 'powerGroup'", RadioGroup.class);
    target.timeRadioGroup = Utils.findRequiredViewAsType(source, R.id.timeRaidoGroup, "field 'timeRadioGroup'", RadioGroup.class);
    target.radioAll = Utils.findRequiredViewAsType(source, R.id.radio_all, "field 'radioAll'", RadioButton.class);
    target.radioOneHalf = Utils.findRequiredViewAsType(source, R.id.radio_one_half, "field 'radioOneHalf'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReverseSwitchCountDownEditActivity target = this.target;
    // Clearing target first makes a second unbind throw here rather than running on cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this block the activity sees null in every bound field, so unbind must come after the
    // activity's last use of these views.
    target.btnFiveMin = null;
    target.btnTenMin = null;
    target.btnFifteenMin = null;
    target.btnthirtyMin = null;
    target.btnOneHour = null;
    target.btnTwoHour = null;
    target.btnSave = null;
    target.countDownPicker = null;
    target.powerGroup = null;
    target.timeRadioGroup = null;
    target.radioAll = null;
    target.radioOneHalf = null;

    // Detaching listeners releases the anonymous classes' reference to the activity.
    btnFiveMinView.setOnClickListener(null);
    // The private reference is dropped as well, so this binding object holds no view of the layout
    // afterwards.
    btnFiveMinView = null;
    btnTenMinView.setOnClickListener(null);
    btnTenMinView = null;
    btnFifteenMinView.setOnClickListener(null);
    btnFifteenMinView = null;
    btnthirtyMinView.setOnClickListener(null);
    btnthirtyMinView = null;
    btnOneHourView.setOnClickListener(null);
    btnOneHourView = null;
    btnTwoHourView.setOnClickListener(null);
    btnTwoHourView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
  }
}
