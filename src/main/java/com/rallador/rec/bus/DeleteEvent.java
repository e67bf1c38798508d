package com.rallador.rec.bus;

/**
 * Asks the page named by currentPage to delete its selected items.
 */
public class DeleteEvent {
    private int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
