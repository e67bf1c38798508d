/*
 * Holds one feedback item and its reply as five fields, filled through setters and read through
 * getters. No value is checked or converted on the way in or out, so an unset id, content or reply
 * stays null and an unset time stays 0.
 */
package com.rallador.rec.entity;

/**
 * One feedback entry of the account with its reply. Times are in seconds, 0 when unset.
 */
public class FeedbackInfo {
    private String id;
    private String content;
    private long feedbackTime;
    private String reply;
    private long replyTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getFeedbackTime() {
        return feedbackTime;
    }

    public void setFeedbackTime(long feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public long getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }
}
