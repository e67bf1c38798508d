package com.rallador.rec.bus;

/**
 * Asks the timer page named by currentPage to query its entries again.
 */
public class QueryTimerEvent {
    private int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
