/*
 * Request body that nests an inbound SMS subscription under the JSON key subscription. The
 * constructor passes the notify URL, client correlator and destination address to it in that same
 * order.
 */
package com.welvovik.cpaas.mobile.messaging.sms.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.sms.model.SMSInboundSubscription;

public class SMSInboundSubscriptionRequest {

	@Expose
	@SerializedName ("subscription")
	SMSInboundSubscription subscription;


	public SMSInboundSubscriptionRequest(String notifyUrl , String clientCorrelator, String destinationAddress)
	{
		subscription = new SMSInboundSubscription(notifyUrl ,clientCorrelator , destinationAddress);
	}
}
