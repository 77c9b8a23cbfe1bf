/*
 * Gson target for a response whose smsMessage key holds one message. The getter returns null when
 * that key is absent.
 */
package com.welvovik.cpaas.mobile.messaging.sms.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.sms.model.SMSMessage;

public class FetchSMSMessageResponse {

	@Expose
	@SerializedName ("smsMessage")
	private SMSMessage smsMessage;

	public SMSMessage getSMSMessage() {
		return smsMessage;
	}

}
