/*
 * Base message that stores ids, addresses, a timestamp, a status, a group delivery map, a type and
 * an ordered list of parts. The text constructors add one text part at creation, and attachFile
 * appends file parts after it, so the list keeps insertion order. getMessage scans that list for
 * the first text part, and isGroupChat compares the type with "group".
 */
package com.welvovik.cpaas.mobile.messaging;

import com.welvovik.cpaas.mobile.messaging.api.Attachment;
import com.welvovik.cpaas.mobile.messaging.api.Message;
import com.welvovik.cpaas.mobile.messaging.api.Part;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractMessage implements Message {
    private String messageId, senderAddress, destinationAddress,status;
    private long timestamp = 0;
    /**
     * Starts empty rather than null; setDeliverStatus replaces the map object, and
     * getGroupDeliveryStatus returns that same instance.
     */
    private Map<String, String> deliverStatus = new HashMap<>();
    private String messageType;

    /**
     * Returned directly by getParts, so callers who change the returned list change the message's
     * own parts.
     */
    protected final List<Part> messageParts = new ArrayList<>();

    AbstractMessage(String id, String text, long timestamp) {
        messageId = id;
        this.timestamp = timestamp;
        messageParts.add(new PartImpl(text));
    }

    /**
     * Chains to the id constructor first, so the text part exists before the addresses are set.
     */
    public AbstractMessage(String sender, String destination, String messageId, String message, long timestamp) {
        this(messageId, message, timestamp);
        senderAddress = sender;
        destinationAddress = destination;
    }

    /**
     * Leaves the part list empty and the timestamp 0; subclasses then add their own parts.
     */
    protected AbstractMessage() {
    }

    @Override
    public List<Part> getParts() {
        return messageParts;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(String senderId) {
        this.senderAddress = senderId;
    }

    @Override
    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationId) {
        this.destinationAddress = destinationId;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String msgStatus) {
        status = msgStatus;
    }

    @Override
    public Map<String, String> getGroupDeliveryStatus() {
        return deliverStatus;
    }

    public void setDeliverStatus(Map<String, String> deliverStatus) {
        this.deliverStatus = deliverStatus;
    }

    @Override
    public String getMessage() {
        // Returns "" when no part is text; with a text part followed by a file part, the first
        // part's text is returned and the scan stops.
        String message = "";
        for (Part p : messageParts) {
            if (p.getType().equals("text")) {
                message = p.getText();
                break;
            }
        }
        return message;
    }

    @Override
    public void attachFile(Attachment attachment) {
        PartImpl p = new PartImpl();
        p.setFilePart(attachment);
        messageParts.add(p);
    }

    @Override
    public String getMessageType() {
        return messageType;
    }

    @Override
    public boolean isGroupChat() {
        // Putting the constant first gives false for a null type instead of throwing.
        return "group".equals(messageType);
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
