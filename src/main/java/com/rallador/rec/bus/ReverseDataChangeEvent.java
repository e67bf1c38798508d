/*
 * Carries a direction and a time count as plain ints; no range is enforced, and either reads 0 if
 * its setter was never called.
 */
package com.rallador.rec.bus;

public class ReverseDataChangeEvent {
    //实时控制的方向
    private int reverseDirection;
    //实时控制的时间
    private int reverseCountTime;

    public int getReverseCountTime() {
        return reverseCountTime;
    }

    public void setReverseCountTime(int reverseCountTime) {
        this.reverseCountTime = reverseCountTime;
    }

    public int getReverseDirection() {
        return reverseDirection;
    }

    public void setReverseDirection(int reverseDirection) {
        this.reverseDirection = reverseDirection;
    }
}
