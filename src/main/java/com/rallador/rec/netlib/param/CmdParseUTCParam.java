/*
 * A command without a MAC address that holds three plain ints: startHour, stopHour and repeat. The
 * setters store each value as given, with no range or order check.
 */
package com.rallador.rec.netlib.param;

public class CmdParseUTCParam extends CmdCommandParameter {

    private int startHour;

    private int stopHour;

    private int repeat;

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStopHour() {
        return stopHour;
    }

    public void setStopHour(int stopHour) {
        this.stopHour = stopHour;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }
}
