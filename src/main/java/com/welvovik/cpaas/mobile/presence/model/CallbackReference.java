package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * CallbackReference
 */
public class CallbackReference {

    @SerializedName("notifyURL")
    @Expose
    private String notifyUrl;

    /**
     * The callback reference
     * @param notifyUrl The notification url
     */
    public CallbackReference(String notifyUrl) {
       // The stored value goes out as the JSON field "notifyURL".
       this.notifyUrl = notifyUrl;
    }

    /**
     *  The notification url
     * @return The notification url
     */
    public String getNotifyURL() {
        return notifyUrl;
    }
}
