/*
 * Holds summary data for one chat session, filled by Gson: four times kept as long, the last text
 * and an int under the key length. With no constructor or setters, absent keys leave the numbers
 * at zero and lastText null.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Chat Session details.
 */
public class ChatSessionDetails {


    /**
     * Times are stored exactly as the JSON gives them. No unit conversion happens here.
     */
    @Expose
    @SerializedName("firstMessageTime")
    private long firstMessageTime;

    @Expose
    @SerializedName("lastMessageTime")
    private long lastMessageTime;

    @Expose
    @SerializedName("lastReceivedMessageTime")
    private long lastReceivedMessageTime;

    @Expose
    @SerializedName("lastPullTime")
    private long lastPullTime;

    @Expose
    @SerializedName("lastText")
    private String lastText;

    /**
     * Read from the JSON key length; if the key is missing, it stays 0.
     */
    @Expose
    @SerializedName("length")
    private int length;

    /**
     * getter
     * @return
     */
    public long getFirstMessageTime() {
        return firstMessageTime;
    }

    /**
     * getter
     * @return
     */
    public long getLastMessageTime() {
        return lastMessageTime;
    }

    /**
     * getter
     * @return
     */
    public long getLastReceivedMessageTime() {
        return lastReceivedMessageTime;
    }

    /**
     * getter
     * @return
     */
    public long getLastPullTime() {
        return lastPullTime;
    }

    /**
     * getter
     * @return
     */
    public String getLastText() {
        return lastText;
    }

    /**
     * getter
     * @return length
     */
    public int getLength() {
        return length;
    }


}
