package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The SMSThreadDetails POJO used to hold conversation details.
 */
public class SMSThreadDetails {
    /**
     * First message date
     */
    @Expose
    @SerializedName("firstMessageTime")
    private long firstMessageTime;

    /**
     * Last message date
     */
    @Expose
    @SerializedName("lastMessageTime")
    private long lastMessageTime;

    /**
     * Last received message date
     */
    @Expose
    @SerializedName("lastReceivedMessageTime")
    private long lastReceivedMessageTime;

    /**
     * Last time this thread had a pull
     */
    @Expose
    @SerializedName("lastPullTime")
    private long lastPullTime;

    /**
     * Last message on this thread
     */
    @Expose
    @SerializedName("lastText")
    private String lastText;

    /**
     * Number of messages on this thread
     */
    @Expose
    @SerializedName("length")
    private int length;

    /**
     * Gets the first message date
     * @return The first message date
     */
    public long getFirstMessageTime() {
        // All times here are primitive longs; any key missing from the response reads as 0, not
        // null.
        return firstMessageTime;
    }

    /**
     * Gets the last message date
     * @return The last message date
     */
    public long getLastMessageTime() {
        // Compare with lastReceivedMessageTime: this one may come from a sent message as well,
        // while that one counts received messages only.
        return lastMessageTime;
    }

    /**
     * Gets the last received message date
     * @return The last received message date
     */
    public long getLastReceivedMessageTime() {
        return lastReceivedMessageTime;
    }

    /**
     * Gets the last time this thread had a pull
     * @return The last time this thread had a pull
     */
    public long getLastPullTime() {
        // Stays 0 when the server reports no pull for this thread.
        return lastPullTime;
    }

    /**
     * Gets the last message on this thread
     * @return The last message on this thread
     */
    public String getLastText() {
        // Null when the thread response carries no "lastText".
        return lastText;
    }

    /**
     * Gets the number of messages on this thread
     * @return The number of messages on this thread
     */
    public int getLength() {
        // Stays 0 when "length" is absent, which cannot be told apart from a thread with no
        // messages.
        return length;
    }
}
