/*
 * Holds six integer settings for a PIR sensor (mode, lux, sensitivity, duration, dusk and time) on
 * top of the inherited online-status fields. Each is a plain int that is 0 until its setter runs.
 * No setter checks bounds or units, so whatever value the caller passes is stored and later
 * returned unchanged. Any limits the device expects are not applied in this class, only where the
 * values are produced or used.
 */
package com.rallador.rec.netlib.result;

public class CmdGetPIRSensorParamResult extends CmdOnlineStatusResult {

    private int sensorMode;

    private int sensorLux;

    private int sensorSensitivity;

    private int sensorDuration;

    private int sensorDusk;

    private int sensorTime;

    public int getSensorMode() {
        return sensorMode;
    }

    public void setSensorMode(int sensorMode) {
        this.sensorMode = sensorMode;
    }

    public int getSensorLux() {
        return sensorLux;
    }

    public void setSensorLux(int sensorLux) {
        this.sensorLux = sensorLux;
    }

    public int getSensorSensitivity() {
        return sensorSensitivity;
    }

    public void setSensorSensitivity(int sensorSensitivity) {
        this.sensorSensitivity = sensorSensitivity;
    }

    public int getSensorDuration() {
        return sensorDuration;
    }

    public void setSensorDuration(int sensorDuration) {
        this.sensorDuration = sensorDuration;
    }

    public int getSensorDusk() {
        return sensorDusk;
    }

    public void setSensorDusk(int sensorDusk) {
        this.sensorDusk = sensorDusk;
    }

    public int getSensorTime() {
        return sensorTime;
    }

    public void setSensorTime(int sensorTime) {
        this.sensorTime = sensorTime;
    }
}
