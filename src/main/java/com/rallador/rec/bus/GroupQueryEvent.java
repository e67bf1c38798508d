package com.rallador.rec.bus;

/**
 * Asks the group pages to load their data again.
 */
public class GroupQueryEvent {
    private int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
