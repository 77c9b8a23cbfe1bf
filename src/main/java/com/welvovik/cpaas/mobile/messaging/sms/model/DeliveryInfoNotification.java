package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Delivery event sent by the server; dateTime and id belong to the notification itself, not to the
 * wrapped DeliveryInfo.
 */
public class DeliveryInfoNotification {

	/**
	 * The DeliveryInfo notification returned from the server
	 */
    @Expose
    @SerializedName("deliveryInfo")
    private DeliveryInfo deliveryInfo;
    /**
     * The date of the delivery event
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
	 * Gets the deliveryInfo notification received from the server
	 * @return The deliveryInfo notification received from the server
	 */
    public DeliveryInfo getDeliveryInfo() {
		// Null when the notification body lacks a "deliveryInfo" object.
		return deliveryInfo;
	}

	/**
	 * Gets the date of the delivery event
	 * @return The date of the delivery event
	 */
	public long getDateTime() {
		// Stays 0 when the "dateTime" key is missing, since a primitive cannot be null.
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
