/*
 * A pin-addressed command that names a single entry by one int index, not a list.
 */
package com.rallador.rec.netlib.param;

public class CmdDeleteCountDownParameter extends CmdCommandWithPinParameter {

    // entry index
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
