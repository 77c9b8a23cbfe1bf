/*
 * Holds the single callback URL that Gson writes under the JSON key notifyURL, so a subscription
 * can say where notifications go.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Callback reference.
 */
public class CallbackReference {

    /**
     * The JSON key notifyURL comes from SerializedName, not from the differently cased field name.
     */
    @Expose
    @SerializedName("notifyURL")
    private String notifyUrl;

    /**
     * Constructor.
     *
     * @param notifyUrl
     */
    public CallbackReference(String notifyUrl){
        this.notifyUrl = notifyUrl;
    }

    public String getNotifyURL() {
        return notifyUrl;
    }
}
