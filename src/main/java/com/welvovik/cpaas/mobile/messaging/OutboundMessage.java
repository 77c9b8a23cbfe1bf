/*
 * Message to send that starts as pending, with constructors that match the inbound ones plus a
 * text-only form.
 */
package com.welvovik.cpaas.mobile.messaging;

import com.welvovik.cpaas.mobile.messaging.api.Part;

public class OutboundMessage extends AbstractMessage implements com.welvovik.cpaas.mobile.messaging.api.OutboundMessage {
    // Is this message pending.
    private boolean pending = true;

    /**
     * Uses the no-argument parent constructor, so id, addresses and type stay null, the timestamp
     * stays 0, and this text is the only part.
     */
    public OutboundMessage(String message){
        Part p = new PartImpl(message);
        messageParts.add(p);
    }

    public OutboundMessage(String id, String message, long timestamp) {
        super(id, message, timestamp);
    }

    public OutboundMessage(String sender, String destination, String messageId, String message, long timestamp) {
        super(sender, destination, messageId, message, timestamp);
    }
    public OutboundMessage(String sender, String destination, String messageId, String message, long timestamp, String messageType) {
        super(sender, destination, messageId, message, timestamp);
        this.setMessageType(messageType);
    }
}
