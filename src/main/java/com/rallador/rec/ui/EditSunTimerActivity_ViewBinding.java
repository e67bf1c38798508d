/*
 * Wires an EditSunTimerActivity to its layout: the two-argument constructor finds each view by
 * resource id, stores it in the activity's fields and attaches click listeners that call the
 * activity's handlers, and unbind reverses all of it. The seven clickable views are also kept in
 * this object's own View fields, so unbind can still detach their listeners after the activity's
 * fields are cleared. Construction must run on the UI thread once the layout is in place, and
 * unbind may run only once per instance.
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
import com.rallador.rec.sdk.widget.timepicker.CustomCountDownPicker;

public class EditSunTimerActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; null afterwards, which is how a second unbind is
     * detected.
     */
    private EditSunTimerActivity target;

    /**
     * Each of these keeps one clickable view so unbind can remove its listener without going back
     * through the activity.
     */
    private View view7f090028;
    private View view7f0900b8;
    private View view7f09012d;

    private View view7f0900de;

    private View view7f09017f;

    private View view7f09014e;

    private View view7f09017d;

    @UiThread
    public EditSunTimerActivity_ViewBinding(EditSunTimerActivity target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set or the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditSunTimerActivity_ViewBinding(final EditSunTimerActivity target, View source) {
        // The final parameter is captured by every anonymous listener below, so each view's
        // listener keeps the activity reachable until unbind clears it.
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException if the id is absent from source; the
        // description string names the field and method for that error message.
        view = Utils.findRequiredView(source, R.id.sunriseCheckButton, "field 'sunriseCheckButton' and method 'onSunriseCheckButtonClicked'");
        // castView fails with an exception naming the field if the view found is not a Button.
        target.sunriseCheckButton = Utils.castView(view, R.id.sunriseCheckButton, "field 'sunriseCheckButton'", Button.class);
        view7f09012d = view;
        // DebouncingOnClickListener drops further clicks until its posted re-enable runs, so a
        // fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSunriseCheckButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.sunsetCheckButton, "field 'sunsetCheckButton' and method 'onSunsetCheckButtonClicked'");
        target.sunsetCheckButton = Utils.castView(view, R.id.sunsetCheckButton, "field 'sunsetCheckButton'", Button.class);
        view7f090028 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSunsetCheckButtonClicked();
            }
        });
        // Views with no click handler use the single-step lookup-and-cast and need no stored copy
        // here, since unbind only has to null the activity field.
        target.sunriseCheckbox = Utils.findRequiredViewAsType(source, R.id.sunriseCheckbox, "field 'sunriseCheckbox'", CheckBox.class);
        target.sunsetCheckbox = Utils.findRequiredViewAsType(source, R.id.sunsetCheckbox, "field 'sunsetCheckbox'", CheckBox.class);
        target.labelSunrise = Utils.findRequiredViewAsType(source, R.id.label_sunrise, "field 'labelSunrise'", TextView.class);
        target.labelSunset = Utils.findRequiredViewAsType(source, R.id.label_sunset, "field 'labelSunset'", TextView.class);
        target.sunriseTypeWheel = Utils.findRequiredViewAsType(source, R.id.sunriseTypeWheel, "field 'sunriseTypeWheel'", WheelPicker.class);
        target.sunsetTypeWheel = Utils.findRequiredViewAsType(source, R.id.sunsetTypeWheel, "field 'sunsetTypeWheel'", WheelPicker.class);
        target.sunrisePicker = Utils.findRequiredViewAsType(source, R.id.sunrisePicker, "field 'sunrisePicker'", CustomCountDownPicker.class);
        target.sunsetPicker = Utils.findRequiredViewAsType(source, R.id.sunsetPicker, "field 'sunsetPicker'", CustomCountDownPicker.class);
        // The save button uses the same pattern, with the activity's handler being saveAction.
        view = Utils.findRequiredView(source, R.id.btn_save, "field 'saveBtn' and method 'saveAction'");
        target.saveBtn = Utils.castView(view, R.id.btn_save, "field 'saveBtn'", Button.class);
        view7f0900b8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveAction();
            }
        });
        view = Utils.findRequiredView(source, R.id.sunriseOn, "field 'sunriseOn' and method 'onSunriseOnClicked'");
        target.sunriseOn = Utils.castView(view, R.id.sunriseOn, "field 'sunriseOn'", TextView.class);
        view7f09017f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSunriseOnClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.sunriseOff, "field 'sunriseOff' and method 'onSunriseOffClicked'");
        target.sunriseOff = Utils.castView(view, R.id.sunriseOff, "field 'sunriseOff'", TextView.class);
        view7f09014e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSunriseOffClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.sunsetOn, "field 'sunsetOn' and method 'onSunsetOnClicked'");
        target.sunsetOn = Utils.castView(view, R.id.sunsetOn, "field 'sunsetOn'", TextView.class);
        view7f09017d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSunsetOnClicked();
            }
        });
        // The last bound view; if any earlier required lookup threw, none of the later fields are
        // assigned.
        view = Utils.findRequiredView(source, R.id.sunsetOff, "field 'sunsetOff' and method 'onSunsetOffClicked'");
        target.sunsetOff = Utils.castView(view, R.id.sunsetOff, "field 'sunsetOff'", TextView.class);
        view7f0900de = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSunsetOffClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads target into a local before clearing the field, so the activity can still be
        // reached for nulling its fields.
        EditSunTimerActivity target = this.target;
        // A second call finds target already null and fails instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the rest of the teardown, so even if a step below throws, a retry is
        // rejected by the check above.
        this.target = null;

        // Nulling the activity's view fields stops it from holding views after teardown; any
        // handler called later would see null.
        target.sunriseCheckButton = null;
        target.sunsetCheckButton = null;
        target.sunriseCheckbox = null;
        target.sunsetCheckbox = null;
        target.labelSunrise = null;
        target.labelSunset = null;
        target.sunriseTypeWheel = null;
        target.sunsetTypeWheel = null;
        target.sunrisePicker = null;
        target.sunsetPicker = null;
        target.saveBtn = null;
        target.sunriseOn = null;
        target.sunriseOff = null;
        target.sunsetOn = null;
        target.sunsetOff = null;

        // Removing each listener drops the view's reference to the captured activity; without it
        // the views would keep the activity alive.
        view7f09012d.setOnClickListener(null);
        view7f09012d = null;
        view7f090028.setOnClickListener(null);
        view7f090028 = null;
        view7f0900b8.setOnClickListener(null);
        view7f0900b8 = null;
        view7f09017f.setOnClickListener(null);
        view7f09017f = null;
        view7f09014e.setOnClickListener(null);
        view7f09014e = null;
        view7f09017d.setOnClickListener(null);
        view7f09017d = null;
        view7f0900de.setOnClickListener(null);
        view7f0900de = null;
    }
}
