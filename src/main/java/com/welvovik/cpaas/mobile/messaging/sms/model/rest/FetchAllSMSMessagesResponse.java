/*
 * Gson target for a response whose smsMessageList key holds the message list. The field is set
 * only by deserialization and read through the getter.
 */
package com.welvovik.cpaas.mobile.messaging.sms.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.sms.model.SMSMessageList;

public class FetchAllSMSMessagesResponse {

	@Expose
	@SerializedName ("smsMessageList")
	private SMSMessageList smsMessageList;

	public SMSMessageList getSMSMessageList() {
		return smsMessageList;
	}

}
