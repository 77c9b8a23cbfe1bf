package com.welvovik.cpaas.mobile.messaging.sms.model;

/**
 * The OutboundSMSMessage POJO used to hold sent messages from the REST Client server
 */
public class OutboundSMSMessage extends BaseSMSMessage{
	/**
	 * If the message is still pending or not
	 */
	private boolean pending = true;
	/**
	 * No annotation and no getter, so the status is held only in memory and never reaches JSON
	 * through this class.
	 */
	private String status;

	/**
	 * The OutboundSMSMessage Constructor
	 *
	 * @param messageId The Rest Client Message ID
	 * @param message The Rest Client Message
	 * @param dateTime The datetime of message
	 */
	public OutboundSMSMessage(String messageId, String message, long dateTime) {
		// Every new outbound message starts pending; only clearPending turns that off, and nothing
		// turns it back on.
		super(messageId, message, dateTime);
	}

	/**
	 * The outboundSMSMessage Constructor
	 *
	 * @param smsMessage - SMS message.
	 */
	public OutboundSMSMessage(SMSMessage smsMessage) {
		// Same fields as the BaseSMSMessage copy constructor: addresses are not copied and stay
		// null.
		this(smsMessage.getMessageId(), smsMessage.getMessage(), smsMessage.getDateTime());
	}

	/**
	 * Sets the date Time
	 * @param dateTime - date and time for SMS message.
	 */
	public void setDateTime(long dateTime) {
		// Overwrites the time set at construction, for example once the server reports its own
		// value.
		this.dateTime = dateTime;
	}

	/**
	 * Sets the messageId.
	 * @param messageId - messageId associated with SMS message.
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	/**
	 * Marks the message as no longer pending
	 */
	public void clearPending(){
		// One-way switch; after this isPending returns false for the life of the object.
		pending = false;
	}

	/**
	 * Returns true if message is pending
	 * @return true if message is pending
	 */
	public boolean isPending(){
		return pending;
	}

	/**
	 * Sets the REST Client message status
	 * @param status The REST Client message status
	 */
	public void setStatus(String status){
		this.status = status;
	}

}
