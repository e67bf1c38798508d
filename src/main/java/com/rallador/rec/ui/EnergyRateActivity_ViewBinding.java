/*
 * Binds four required views of the EnergyRateActivity layout into its fields: the price input, the
 * unit radio group and two labels. No listeners are set, so unbind only nulls the fields. A second
 * unbind throws, because the nulled target marks the bindings as cleared.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallador.rec.R;

public class EnergyRateActivity_ViewBinding implements Unbinder {
  private EnergyRateActivity target;

  @UiThread
  public EnergyRateActivity_ViewBinding(EnergyRateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EnergyRateActivity_ViewBinding(EnergyRateActivity target, View source) {
    this.target = target;

    // The generic id edit maps to energyPrice. Each lookup throws if its id is missing or the view
    // has another type.
    target.energyPrice = Utils.findRequiredViewAsType(source, R.id.edit, "field 'energyPrice'", EditText.class);
    target.unitGroup = Utils.findRequiredViewAsType(source, R.id.energy_unit, "field 'unitGroup'", RadioGroup.class);
    target.labelPrice = Utils.findRequiredViewAsType(source, R.id.label_price, "field 'labelPrice'", TextView.class);
    target.unitPrice = Utils.findRequiredViewAsType(source, R.id.unit_price, "field 'unitPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnergyRateActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.energyPrice = null;
    target.unitGroup = null;
    target.labelPrice = null;
    target.unitPrice = null;
  }
}
