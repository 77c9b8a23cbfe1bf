package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Callback POJO to hold the notifyURL
 */
public class CallbackReference {
    /**
     * Rest API notifyURL
     */
    @Expose
    @SerializedName("notifyURL")
    private String notifyUrl;

    /**
     * The CallbackReference model constructor
     * @param notifyUrl The notifyURL of the REST API
     */
    public CallbackReference(String notifyUrl) {
        // Stored as given with no check, so a null URL is serialized with the "notifyURL" key name
        // only if Gson is configured to keep nulls.
        this.notifyUrl = notifyUrl;
    }

    /**
     * Gets the REST notifyURL
     * @return The REST notifyURL
     */
    public String getNotifyURL() {
        return notifyUrl;
    }
}
