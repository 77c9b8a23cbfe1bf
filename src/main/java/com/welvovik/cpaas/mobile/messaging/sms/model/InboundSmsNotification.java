package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Inbound message event from the server; dateTime and id describe the notification, separate from
 * the wrapped message's own time and id.
 */
public class InboundSmsNotification {
	/**
	 * The inboundSMSMessage notification returned from the server
	 */
    @Expose
    @SerializedName("inboundSMSMessage")
    private InboundSMSMessage inboundSMSMessage;
    /**
     * The date of the inbound Sms event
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
	 * Gets the inboundSMSMessage notification received from the server
	 * @return The inboundSMSMessage notification received from the server
	 */
    public InboundSMSMessage getInboundSMSMessage() {
		// Null when the body has no "inboundSMSMessage" object.
		return inboundSMSMessage;
	}

	/**
	 * Gets the date of the inbound Sms event
	 * @return The date of the inbound Sms event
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
