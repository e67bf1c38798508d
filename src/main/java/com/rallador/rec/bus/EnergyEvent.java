package com.rallador.rec.bus;

/**
 * Tells the energy pages which tab is selected.
 */
public class EnergyEvent {
    private int selectedIndex;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
