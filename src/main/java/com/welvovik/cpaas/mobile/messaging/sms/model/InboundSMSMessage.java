package com.welvovik.cpaas.mobile.messaging.sms.model;

/**
 * The InboundSMSMessage POJO to handle the Inbound message notification from the server.
 */
public class InboundSMSMessage extends BaseSMSMessage{
    /**
     * Used to track if a rest client message inbound user/REST Client has seen the message or not.
     */
    private boolean messageHasBeenRead = false;
	
	/**
	 * The inboundSMSMessage Constructor
	 *
	 * @param messageId The Rest Client Message ID
	 * @param message The Rest Client Message
	 * @param dateTime The datetime of message
	 */
	public InboundSMSMessage(String messageId, String message, long dateTime) {
		// The read flag starts false for every new message and no method in this class changes it.
		super(messageId, message, dateTime);
	}

	/**
	 * The inboundSMSMessage Constructor
	 *
	 * @param smsMessage - SMS message.
	 */
	public InboundSMSMessage(SMSMessage smsMessage) {
		// Only id, text and time come across from the SMSMessage; addresses stay null.
		super(smsMessage);
	}
}
