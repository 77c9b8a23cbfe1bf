package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The DeliveryInfo POJO to represent delivery status of message.
 */
public class DeliveryInfo {
	/**
	 * The sender address
	 */
	@Expose
	@SerializedName("senderAddress")
	private String senderAddress;

	/**
	 * The destination address
	 */
	@Expose
	@SerializedName("destinationAddress")
	private String destinationAddress;

	/**
	 * The delivery status
	 */
	@Expose
	@SerializedName("deliveryStatus")
	private String deliveryStatus;

	/**
	 * The message ID
	 */
	@Expose
	@SerializedName("messageId")
	private String messageId;


    /**
     * Gets the sender address
     * @return The sender address
     */
	public String getSenderAddress() {
		// All fields here are only filled by Gson from a server response; no constructor or setter
		// assigns them, so each getter returns null when its key is absent.
		return senderAddress;
	}

    /**
     * Gets the destination address
     * @return The destination address
     */
	public String getDestinationAddress() {
		return destinationAddress;
	}

    /**
     * Gets the delivery status of message
     * @return The delivery status of the message
     */
	public String getDeliveryStatus() {
		// The status is kept as the raw string from the server, so callers compare it as text.
		return deliveryStatus;
	}

	/**
	 * Gets the message ID
	 * @return The message ID
	 */
	public String getMessageId() {
		return messageId;
	}

}
