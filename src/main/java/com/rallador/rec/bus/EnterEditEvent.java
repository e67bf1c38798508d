package com.rallador.rec.bus;

/**
 * Asks the device and group pages to enter or leave an edit mode.
 */
public class EnterEditEvent {
    private int currentPage;
    private int state;
    private boolean selectAll;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }
}
