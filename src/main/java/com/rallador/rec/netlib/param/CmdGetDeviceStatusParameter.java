package com.rallador.rec.netlib.param;

public class CmdGetDeviceStatusParameter extends CmdCommandWithPinParameter {

    // request type (0 plain status, 3/4 two-way switch count time / direction)
    private int freLevel;

    public int getFreLevel() {
        return freLevel;
    }

    public void setFreLevel(int freLevel) {
        this.freLevel = freLevel;
    }
}
