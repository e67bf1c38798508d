/*
 * Binds the views of the reverse-switch timer edit screen to fields of a
 * ReverseSwitchTimerEditActivity, wires their clicks, and undoes both in unbind. The constructor
 * looks up each view under the given root by resource id, casts it, and stores it in the activity
 * field. Clickable views also get a debouncing listener that forwards to the activity. They are
 * kept in this object's own fields so unbind can detach those listeners after it clears the
 * activity's fields. A second call to unbind throws.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.rallador.rec.custom.SegmentView;
import com.rallador.rec.sdk.widget.timepicker.CustomTimePicker;

public class ReverseSwitchTimerEditActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled here; unbind sets this to null, which is how a repeated
   * unbind is detected.
   */
  private ReverseSwitchTimerEditActivity target;

  /**
   * The nine clickable views, held only so unbind can remove their listeners after the activity's
   * own fields have been nulled.
   */
  private View tvDay7View;
  private View tvDay1View;
  private View tvDay2View;
  private View tvDay3View;
  private View tvDay4View;
  private View tvDay5View;
  private View tvDay6View;
  private View tvAllView;
  private View saveBtnView;

  @UiThread
  public ReverseSwitchTimerEditActivity_ViewBinding(ReverseSwitchTimerEditActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set, or the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReverseSwitchTimerEditActivity_ViewBinding(final ReverseSwitchTimerEditActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent under source or the view has another type;
    // the quoted string names the field in that error.
    target.mSegmentView = Utils.findRequiredViewAsType(source, R.id.segmentview, "field 'mSegmentView'", SegmentView.class);
    target.on_layout = Utils.findRequiredViewAsType(source, R.id.on_layout, "field 'on_layout'", RelativeLayout.class);
    target.off_layout = Utils.findRequiredViewAsType(source, R.id.off_layout, "field 'off_layout'", RelativeLayout.class);
    // For clickable views, lookup and cast are split so the same raw view can be stored in the
    // activity field, kept here, and given a listener.
    view = Utils.findRequiredView(source, R.id.tv_day7, "field 'tv_day7' and method 'onClick'");
    target.tv_day7 = Utils.castView(view, R.id.tv_day7, "field 'tv_day7'", Button.class);
    tvDay7View = view;
    // The debouncing listener drops a click that arrives before clicks are re-enabled on the main
    // thread after the previous one, so a fast double tap reaches onClick once. The clicked view
    // is passed so onClick can tell the day buttons and the save button apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day1, "field 'tv_day1' and method 'onClick'");
    target.tv_day1 = Utils.castView(view, R.id.tv_day1, "field 'tv_day1'", Button.class);
    tvDay1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day2, "field 'tv_day2' and method 'onClick'");
    target.tv_day2 = Utils.castView(view, R.id.tv_day2, "field 'tv_day2'", Button.class);
    tvDay2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day3, "field 'tv_day3' and method 'onClick'");
    target.tv_day3 = Utils.castView(view, R.id.tv_day3, "field 'tv_day3'", Button.class);
    tvDay3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day4, "field 'tv_day4' and method 'onClick'");
    target.tv_day4 = Utils.castView(view, R.id.tv_day4, "field 'tv_day4'", Button.class);
    tvDay4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day5, "field 'tv_day5' and method 'onClick'");
    target.tv_day5 = Utils.castView(view, R.id.tv_day5, "field 'tv_day5'", Button.class);
    tvDay5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day6, "field 'tv_day6' and method 'onClick'");
    target.tv_day6 = Utils.castView(view, R.id.tv_day6, "field 'tv_day6'", Button.class);
    tvDay6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Unlike the day buttons, this one calls allClicked with no argument, so the clicked view is
    // not passed on.
    view = Utils.findRequiredView(source, R.id.tv_all, "field 'tv_all' and method 'allClicked'");
    target.tv_all = Utils.castView(view, R.id.tv_all, "field 'tv_all'", Button.class);
    tvAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allClicked();
      }
    });
    // Non-clickable views are found and cast in one step, with no listener and no entry in this
    // object's fields.
    target.timeRadioGroup = Utils.findRequiredViewAsType(source, R.id.timeRaidoGroup, "field 'timeRadioGroup'", RadioGroup.class);
    target.radioAll = Utils.findRequiredViewAsType(source, R.id.radio_all, "field 'radioAll'", RadioButton.class);
    target.radioOneHalf = Utils.findRequiredViewAsType(source, R.id.radio_one_half, "field 'radioOneHalf'", RadioButton.class);
    target.checkBoxOn = Utils.findRequiredViewAsType(source, R.id.onCheckbox, "field 'checkBoxOn'", CheckBox.class);
    target.checkBoxOff = Utils.findRequiredViewAsType(source, R.id.offCheckbox, "field 'checkBoxOff'", CheckBox.class);
    target.labelFrom = Utils.findRequiredViewAsType(source, R.id.label_from, "field 'labelFrom'", TextView.class);
    target.labelTo = Utils.findRequiredViewAsType(source, R.id.label_to, "field 'labelTo'", TextView.class);
    target.ctpON = Utils.findRequiredViewAsType(source, R.id.picker_on, "field 'ctpON'", CustomTimePicker.class);
    target.ctpOFF = Utils.findRequiredViewAsType(source, R.id.picker_off, "field 'ctpOFF'", CustomTimePicker.class);
    // The save button shares onClick with the seven day buttons, so onClick must distinguish it by
    // the view it receives.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'saveBtn' and method 'onClick'");
    target.saveBtn = Utils.castView(view, R.id.btn_save, "field 'saveBtn'", Button.class);
    saveBtnView = view;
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
    // Copies the target to a local and nulls the field before anything else, so a second call
    // throws instead of clearing twice.
    ReverseSwitchTimerEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field on the activity, so later code in the activity sees null for these
    // views.
    target.mSegmentView = null;
    target.on_layout = null;
    target.off_layout = null;
    target.tv_day7 = null;
    target.tv_day1 = null;
    target.tv_day2 = null;
    target.tv_day3 = null;
    target.tv_day4 = null;
    target.tv_day5 = null;
    target.tv_day6 = null;
    target.tv_all = null;
    target.timeRadioGroup = null;
    target.radioAll = null;
    target.radioOneHalf = null;
    target.checkBoxOn = null;
    target.checkBoxOff = null;
    target.labelFrom = null;
    target.labelTo = null;
    target.ctpON = null;
    target.ctpOFF = null;
    target.saveBtn = null;

    // Detaching each listener drops the reference to the activity that the anonymous listener
    // holds, so the views no longer keep it reachable.
    tvDay7View.setOnClickListener(null);
    tvDay7View = null;
    tvDay1View.setOnClickListener(null);
    tvDay1View = null;
    tvDay2View.setOnClickListener(null);
    tvDay2View = null;
    tvDay3View.setOnClickListener(null);
    tvDay3View = null;
    tvDay4View.setOnClickListener(null);
    tvDay4View = null;
    tvDay5View.setOnClickListener(null);
    tvDay5View = null;
    tvDay6View.setOnClickListener(null);
    tvDay6View = null;
    tvAllView.setOnClickListener(null);
    tvAllView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
  }
}
