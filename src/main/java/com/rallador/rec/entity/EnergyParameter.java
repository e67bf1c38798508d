/*
 * Holds one energy reading as six doubles and carries it between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads
 * them back in that same order. CREATOR uses that constructor to rebuild instances. Adding,
 * removing or reordering a field means changing both methods together, or values land in the wrong
 * fields without any error.
 */
package com.rallador.rec.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The latest energy reading of an energy plug.
 */
public class EnergyParameter implements Parcelable {
    private double current;
    /**
     * Has a setter but no getter here, yet it still travels through the parcel in second place.
     */
    private double energy;
    private double frequent;
    private double PF;
    private double power;
    private double voltage;

    public EnergyParameter() {
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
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

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.current);
        dest.writeDouble(this.energy);
        dest.writeDouble(this.frequent);
        dest.writeDouble(this.PF);
        dest.writeDouble(this.power);
        dest.writeDouble(this.voltage);
    }

    /**
     * Reached through CREATOR when a parcel is read back; each readDouble must match the
     * writeDouble at the same position.
     */
    protected EnergyParameter(Parcel in) {
        this.current = in.readDouble();
        this.energy = in.readDouble();
        this.frequent = in.readDouble();
        this.PF = in.readDouble();
        this.power = in.readDouble();
        this.voltage = in.readDouble();
    }

    public static final Parcelable.Creator<EnergyParameter> CREATOR = new Parcelable.Creator<EnergyParameter>() {
        @Override
        public EnergyParameter createFromParcel(Parcel source) {
            return new EnergyParameter(source);
        }

        @Override
        public EnergyParameter[] newArray(int size) {
            // The array's elements start as null; the framework fills them.
            return new EnergyParameter[size];
        }
    };
}
