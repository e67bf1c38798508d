/*
 * A pin-addressed command that names several anti-theft entries at once through a list of indexes,
 * rather than one int index.
 */
package com.rallador.rec.netlib.param;

import java.util.List;

public class CmdDeleteAntiTheftParameter extends CmdCommandWithPinParameter {

    // indexes of the entries to delete
    private List<Integer> index;

    public List<Integer> getIndex() {
        return index;
    }

    public void setIndex(List<Integer> index) {
        this.index = index;
    }
}
