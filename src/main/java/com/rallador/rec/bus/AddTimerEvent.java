package com.rallador.rec.bus;

/**
 * Asks the timer page named by currentPage to add an entry.
 */
public class AddTimerEvent {
    private int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
