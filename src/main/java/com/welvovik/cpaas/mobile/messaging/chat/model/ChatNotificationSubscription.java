/*
 * Builds the body of a chat notification subscription. The constructor wraps the URL in a
 * CallbackReference, so Gson writes nested JSON; for arguments u and c the result is
 * {"callbackReference":{"notifyURL":"u"},"clientCorrelator":"c"}.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Subscription object.
 */
public class ChatNotificationSubscription {

    @Expose
    @SerializedName("callbackReference")
    private CallbackReference callbackReference;

    @Expose
    @SerializedName("clientCorrelator")
    private String clientCorrelator;

    /**
     * Constructor.
     *
     * @param notifyUrl
     * @param clientCorrelator
     */
    public ChatNotificationSubscription(String notifyUrl, String clientCorrelator){
        this.callbackReference = new CallbackReference(notifyUrl);
        this.clientCorrelator = clientCorrelator;
    }
}
