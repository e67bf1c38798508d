/*
 * Shows live electrical readings for one device: power, current, voltage, power factor and
 * frequency. The first values come from the device in the "obj" argument. While resumed, the
 * fragment listens on the bus for EnergyRealDataEvent and redraws from an event only when its MAC
 * matches this device's MAC.
 */
package com.rallador.rec.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.EnergyRealDataEvent;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.EnergyParameter;
import com.squareup.otto.Subscribe;

public class EnergyCurrentFragment extends MyFragment {

    private TextView power;
    private TextView current;
    private TextView voltage;
    private TextView powerFactor;
    private TextView frequency;
    private Device device;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes of the XML root are not applied against the
        // container.
        View view = inflater.inflate(R.layout.layout_energy_realtime, null);
        if (getArguments() != null) {
            device = getArguments().getParcelable("obj");
        }
        initView(view);

        // device is dereferenced without a check, so the "obj" argument is required; a null energy
        // object is tolerated and leaves the views unchanged.
        showEnergyData(device.getEnergy());

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();

        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getInstance().unregister(this);

    }

    @Subscribe
    public void subscribeEvent(EnergyRealDataEvent event) {

        // Events for other devices are ignored.
        if (device.getMacAddr().equals(event.getMacAddress())) {

            EnergyParameter energy = event.getEnergy();

            showEnergyData(energy);

        }
    }

    /**
     * 更新数据
     *
     * @param energy
     */
    private void showEnergyData(EnergyParameter energy) {
        if(energy!=null){
            // String.format uses the default locale, so the replaceAll calls turn a comma decimal
            // separator into a dot, for example "12,50" becomes "12.50". Power gets two decimals,
            // current and power factor get three.
            String energyPower = String.format("%.2f", Double.valueOf(energy.getPower()));
            String energyCurrent = String.format("%.3f", Double.valueOf(energy.getCurrent()));
            String energyPF = String.format("%.3f", Double.valueOf(energy.getPF()));
            power.setText(energyPower.replaceAll(",", "."));
            current.setText(energyCurrent.replaceAll(",",".") + getString(R.string.unit_current));
            // Voltage and frequency are shown as returned, with only a unit suffix added.
            voltage.setText(energy.getVoltage() + getString(R.string.unit_voltage));
            powerFactor.setText(energyPF.replaceAll(",","."));
            frequency.setText(energy.getFrequent() + getString(R.string.unit_frequency));
        }
    }

    private void initView(View view) {
        power = (TextView) view.findViewById(R.id.power_value);
        current = (TextView) view.findViewById(R.id.current_value);
        voltage = (TextView) view.findViewById(R.id.voltage_value);
        powerFactor = (TextView) view.findViewById(R.id.power_factor_vallue);
        frequency = (TextView) view.findViewById(R.id.frequency_value);
    }

}
