package com.rallador.rec.bus;

import com.rallador.rec.entity.EnergyParameter;

/**
 * Carries the live energy readings of the device named by macAddress.
 */
public class EnergyRealDataEvent {
    private String macAddress;
    private EnergyParameter energy;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public EnergyParameter getEnergy() {
        return energy;
    }

    public void setEnergy(EnergyParameter energy) {
        this.energy = energy;
    }
}
