/*
 * Wraps a delivery receipt subscription under the JSON key deliveryReceiptSubscription for Gson.
 * The constructor builds the inner object from the notify URL and client correlator, in that
 * order.
 */
package com.welvovik.cpaas.mobile.messaging.sms.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.sms.model.DeliveryReceiptSubscription;

public class DeliveryReceiptSubscriptionRequest {

	@Expose
	@SerializedName ("deliveryReceiptSubscription")
	DeliveryReceiptSubscription deliveryReceiptSubscription;


	public DeliveryReceiptSubscriptionRequest(String notifyUrl , String clientCorrelator)
	{
		deliveryReceiptSubscription = new DeliveryReceiptSubscription(notifyUrl , clientCorrelator);
	}

}
