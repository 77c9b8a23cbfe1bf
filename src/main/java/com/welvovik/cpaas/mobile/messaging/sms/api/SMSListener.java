package com.welvovik.cpaas.mobile.messaging.sms.api;

import com.welvovik.cpaas.mobile.messaging.api.InboundMessage;
import com.welvovik.cpaas.mobile.messaging.api.OutboundMessage;

/**
 * SMS event listener interface. Mobile application should implement this interface
 * to be able to receive SMS events such as incoming SMS, outgoing SMSes.
 */
public interface SMSListener {

	/**
	 * This method is called when SMS message is sent.
	 * @param sms SMS sent by the client.
	 */
	void outboundSMSMessageSent(OutboundMessage sms);

	/**
	 * This method is called when the SMS is received by the SMS service.
	 * @param sms SMS received by the client
	 */
	void inboundSMSMessageReceived(InboundMessage sms);

	/**
	 * This method is called when delivery status is changed
	 * @param messageID ID of the SMS which is sent by the mobile client
	 * @param recipient SMS recipient
	 * @param status Delivery status of the SMS
     */
	void SMSDeliveryStatusChanged(String messageID, String recipient, String status);

}
