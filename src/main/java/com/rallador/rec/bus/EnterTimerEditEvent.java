package com.rallador.rec.bus;

/**
 * Asks a timer or countdown page of a device to enter or leave its edit mode.
 */
public class EnterTimerEditEvent {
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
