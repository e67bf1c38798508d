package com.rallador.rec.bus;

/**
 * Asks the group detail pages to enter or leave edit mode.
 */
public class GroupEditEvent {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
