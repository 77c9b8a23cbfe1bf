package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The SMSThreadList POJO used to hold a list of SMS threads
 */
public class SMSThreadList {

    /**
     * The REST API resource URL
     */
    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;

    /**
     * Next in this list
     */
    @Expose
    @SerializedName("next")
    private String next;

    /**
     * The list of threads
     */
    @Expose
    @SerializedName("smsThread")
    List<SMSThread> smsThreads;

    /**
     * Gets the next in this list
     * @return The next in this list
     */
    public String getNext() {
        // Null when the server sends no "next" value for a further page.
        return next;
    }

    /**
     * Gets the List of SMSThreads
     * @return The List of SMSThreads
     */
    public List<SMSThread> getSMSThreads() {
        // The JSON key is the singular "smsThread"; the list is null when that key is absent.
        return smsThreads;
    }

}
