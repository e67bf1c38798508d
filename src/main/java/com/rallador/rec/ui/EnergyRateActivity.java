/*
 * Loads the saved price and unit from PreferenceUtil into the form and builds the unit choices
 * from the unit_price string array. On the right-hand action it writes both back, once the price
 * parses as a non-negative number. Radio ids and array indexes differ by one, an offset used in
 * the listener, the initial check and the save.
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallador.rec.R;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;

/**
 * Sets the energy price per kWh and its currency, which the energy charts use for the cost.
 */
public class EnergyRateActivity extends BaseActivity {

    @BindView(R.id.edit)
    EditText energyPrice;
    @BindView(R.id.energy_unit)
    RadioGroup unitGroup;
    @BindView(R.id.label_price)
    TextView labelPrice;
    @BindView(R.id.unit_price)
    TextView unitPrice;

    private PreferenceUtil ps;
    private String[] units;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initView, which reads the bound views.
        ButterKnife.bind(this);

        ps = new PreferenceUtil(this);
        initView();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_energy_rate);
    }

    public void initView() {
        setTitleText(R.string.label_energy_rate);
        setRightText(R.string.label_save);

        units = getResources().getStringArray(R.array.unit_price);
        for (int i = 0; i < units.length; i++) {
            RadioButton button = new RadioButton(this);
            // The id is the index plus one, so checked id 3 maps back to units[2].
            button.setId(i + 1);
            button.setText(units[i]);
            // Row height is 48dp converted to pixels, e.g. 96 at density 2.0.
            unitGroup.addView(button, RadioGroup.LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density));
        }
        // Registered before check() below, so the initial selection also fills unitPrice.
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                unitPrice.setText(units[checkedId - 1]);
            }
        });
        unitGroup.check(ps.getEnergyUnit() + 1);

        if (ps.getEnergyPrice() > 0) {
            energyPrice.setText(String.valueOf(ps.getEnergyPrice()));
            energyPrice.setSelection(energyPrice.getText().length());
        }
    }

    @Override
    public void onRightClick() {
        String text = energyPrice.getText().toString().trim();
        float price;
        try {
            // Blank or unparsable text becomes -1, so the single check below rejects it; 0 is
            // accepted.
            price = StringUtil.isEmpty(text) ? -1 : Float.parseFloat(text);
        } catch (NumberFormatException e) {
            price = -1;
        }
        if (price < 0) {
            showConfirmDialog(R.string.tip_invalid_price, null);
            return;
        }
        // The checked id minus one stores the unit as an index into units.
        ps.setEnergyPrice(price, unitGroup.getCheckedRadioButtonId() - 1);
        finish();
    }
}
