/*
 * Wraps the text of an outgoing SMS so that Gson writes it under the "message" key; the
 * constructor sets it once.
 */
package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The text of an outbound SMS request
 */
public class OutboundSMSTextMessage {

    @Expose
    @SerializedName("message")
    private String message;

    public OutboundSMSTextMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
