package com.rallador.rec.bus;

/**
 * Asks the timer page named by currentPage to delete its selected entries.
 */
public class DeleteTimerEvent {
    private int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
