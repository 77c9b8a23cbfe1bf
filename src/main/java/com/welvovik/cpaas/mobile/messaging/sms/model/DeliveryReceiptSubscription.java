package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The SMS Delivery Receipt Subscription POJO
 */
public class DeliveryReceiptSubscription {

    /**
     * The callback reference to the REST API
     */
    @Expose
    @SerializedName("callbackReference")
    private CallbackReference callbackReference;

	/**
	 * The clientCorrelator ID
	 */
    @Expose
    @SerializedName("clientCorrelator")
    private String clientCorrelator;

	/**
	 * The DeliveryReceiptSubscription Constructor
	 * @param notifyUrl  The notifyURL of the REST API
	 * @param conversationKey Notification request subscription clientCorrelatorId
	 */
    public DeliveryReceiptSubscription(String notifyUrl, String conversationKey) {
		// The URL is wrapped so it serializes as {"callbackReference":{"notifyURL":...}}, the
		// nested shape the field names require.
		callbackReference = new CallbackReference(notifyUrl);
		// The conversation key is sent under the JSON name "clientCorrelator".
		clientCorrelator = conversationKey;
	}
}
