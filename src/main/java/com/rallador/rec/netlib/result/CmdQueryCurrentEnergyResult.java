/*
 * A reply with six double readings over CmdOnlineStatusResult; each setter stores its value
 * unchanged, and this class does no conversion, unit handling or range check.
 */
package com.rallador.rec.netlib.result;

public class CmdQueryCurrentEnergyResult extends CmdOnlineStatusResult {

    /**
     * Each reading is a double, so fractional values pass through without rounding.
     */
    private double current;

    private double energy;

    private double frequent;

    // power factor
    private double PF;

    private double power;

    private double voltage;

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getEnergy() {
        return energy;
    }

    public void setEnergy(double energy) {
        this.energy = energy;
    }

    public double getFrequent() {
        return frequent;
    }

    public void setFrequent(double frequent) {
        this.frequent = frequent;
    }

    /**
     * The accessors keep the field's capital letters: getPF and setPF.
     */
    public double getPF() {
        return PF;
    }

    public void setPF(double PF) {
        this.PF = PF;
    }

    public double getPower() {
        return power;
    }

    public void setPower(double power) {
        this.power = power;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }
}
