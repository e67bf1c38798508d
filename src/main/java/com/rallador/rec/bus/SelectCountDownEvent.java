package com.rallador.rec.bus;

/**
 * Selects or clears every countdown entry.
 */
public class SelectCountDownEvent {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
