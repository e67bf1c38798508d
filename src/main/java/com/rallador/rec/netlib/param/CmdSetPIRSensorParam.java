/*
 * Motion-sensor settings for a MAC-addressed device: mode, light threshold, sensitivity, hold
 * duration, dusk time and a further time value.
 */
package com.rallador.rec.netlib.param;

public class CmdSetPIRSensorParam extends CmdCommandWithMacParameter {
    /**
     * Every setting is a plain int stored without validation; limits must come from the code that
     * encodes the command.
     */
    private int sensorMode;//感应模式
    private int sensorLux;//感应光敏阈值
    private int sensorSensitivity;//感应敏感度
    private int sensorDuration;//感应延持时间
    private int sensorDusk;//感应灭灯时间
    /**
     * Unlike its neighbours it has no note, and nothing here ties it to the other timing fields.
     */
    private int sensorTime;

    public int getSensorMode(){
        return sensorMode;
    }

    public void setSensorMode(int sensorMode){
        this.sensorMode = sensorMode;
    }

    public int getSensorLux(){
        return sensorLux;
    }

    public void setSensorLux(int sensorLux){
        this.sensorLux = sensorLux;
    }

    public int getSensorSensitivity(){
        return sensorSensitivity;
    }

    public void setSensorSensitivity(int sensorSensitivity){
        this.sensorSensitivity = sensorSensitivity;
    }

    public int getSensorDuration(){
        return sensorDuration;
    }

    public void setSensorDuration(int sensorDuration){
        this.sensorDuration = sensorDuration;
    }

    public int getSensorDusk(){
        return sensorDusk;
    }

    public void setSensorDusk(int sensorDusk){
        this.sensorDusk = sensorDusk;
    }

    public int getSensorTime(){
        return sensorTime;
    }

    public void setSensorTime(int sensorTime){
        this.sensorTime = sensorTime;
    }

}
