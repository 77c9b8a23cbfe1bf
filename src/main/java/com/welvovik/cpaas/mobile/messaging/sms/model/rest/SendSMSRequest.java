/*
 * Request body for sending an SMS: Gson writes the nested outbound message request under
 * outboundSMSMessageRequest. The constructor builds that request from address, client correlator
 * and message text.
 */
package com.welvovik.cpaas.mobile.messaging.sms.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.sms.model.OutboundSMSMessageRequest;

public class SendSMSRequest {
	

		@Expose
		@SerializedName ("outboundSMSMessageRequest")  
		OutboundSMSMessageRequest outboundSMSMessageRequest;

		
		public SendSMSRequest(String address , String clientCorrelator, String message)
		{
			outboundSMSMessageRequest = new OutboundSMSMessageRequest(address ,clientCorrelator , message);
		}

}
