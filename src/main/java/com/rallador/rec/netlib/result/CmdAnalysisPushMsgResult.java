package com.rallador.rec.netlib.result;

/**
 * Event parsed from a server push message.
 */
public class CmdAnalysisPushMsgResult extends CmdOnlineStatusResult {

    private int eventType;

    private int eventData1;

    private int eventData2;

    // output (pin) that reported
    private int eventFlag;

    private long eventTime;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getEventData1() {
        return eventData1;
    }

    public void setEventData1(int eventData1) {
        this.eventData1 = eventData1;
    }

    public int getEventData2() {
        return eventData2;
    }

    public void setEventData2(int eventData2) {
        this.eventData2 = eventData2;
    }

    public int getEventFlag() {
        return eventFlag;
    }

    public void setEventFlag(int eventFlag) {
        this.eventFlag = eventFlag;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }
}
