package com.rallador.rec.bus;

/**
 * Selects or clears every entry of the timer page named by currentPage.
 */
public class SelecteTimerEvent {
    private int currentPage;
    private boolean selected;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
