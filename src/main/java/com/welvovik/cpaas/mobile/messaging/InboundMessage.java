/*
 * Received message that adds only constructors to AbstractMessage, one of which also sets the
 * message type, plus a read flag that starts false.
 */
package com.welvovik.cpaas.mobile.messaging;

public class InboundMessage extends AbstractMessage implements com.welvovik.cpaas.mobile.messaging.api.InboundMessage {

	// Did the user read this message.
	private boolean messageHasBeenRead = false;
	
	public InboundMessage(String id, String message, long timestamp) {
		super(id, message, timestamp);
	}

	public InboundMessage(String sender, String destination, String messageId, String message, long timestamp) {
		super(sender, destination, messageId, message, timestamp);
	}
	public InboundMessage(String sender, String destination, String messageId, String message, long timestamp, String messageType) {
		super(sender, destination, messageId, message, timestamp);
		// The type is set after the parent constructor, so isGroupChat is true only when this
		// value is "group".
		this.setMessageType(messageType);
	}

}
