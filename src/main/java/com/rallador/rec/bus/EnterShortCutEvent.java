/*
 * Carries one flag, controlReverse, which reads false until setControlReverse is called.
 */
package com.rallador.rec.bus;

public class EnterShortCutEvent {
    private boolean controlReverse;

    public boolean isControlReverse() {
        return controlReverse;
    }

    public void setControlReverse(boolean controlReverse) {
        this.controlReverse = controlReverse;
    }
}
