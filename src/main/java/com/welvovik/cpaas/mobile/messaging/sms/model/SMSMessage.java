package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An SMS message as the server lists it: the base message fields plus its direction.
 */
public class SMSMessage extends BaseSMSMessage {

    /**
     * "inbound" or "outbound"
     */
    @Expose
    @SerializedName("type")
    String type;

    /**
     * No-argument constructor for Gson: the base starts with null, null and 0, which fields
     * present in the JSON then replace.
     */
    public SMSMessage() {
        super(null, null, 0L);
    }

    /**
     * Gets the Rest Client message id
     * @return The message id
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * Gets the direction of the message
     * @return "inbound" or "outbound"
     */
    public String getType() {
        return type;
    }
}
