package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Delivery receipt event from the server wrapping the sent message; dateTime here is the receipt
 * time, not the time of the message.
 */
public class OutboundSmsNotification {
    /**
     * The OutboundSMSMessage notification returned from the server
     */
    @Expose
    @SerializedName("outboundSMSMessage")
    private OutboundSMSMessage outboundSMSMessage;
    /**
     * The date of the Delivery receipt
     */
    @Expose
    @SerializedName("dateTime")
    private long dateTime;
    /**
     * The Id of the subscription
     */
    @Expose
    @SerializedName("id")
    private String id;

    /**
     * Gets the OutboundSMSMessage notification received from the server
     * @return The OutboundSMSMessage notification received from the server
     */
    public OutboundSMSMessage getOutboundSMSMessage() {
		// Null when the body has no "outboundSMSMessage" object.
		return outboundSMSMessage;
	}

    /**
     * Gets the date of the delivery receipt
     * @return The date of the delivery receipt
     */
	public long getDateTime() {
		// Stays 0 when the "dateTime" key is missing.
		return dateTime;
	}

    /**
     * Gets the Id of the subscription that resulted in this notification
     * @return The Id of the subscription that resulted in this notification
     */
	public String getId() {
		return id;
	}

}
