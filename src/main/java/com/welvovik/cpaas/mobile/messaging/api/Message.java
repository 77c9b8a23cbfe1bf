package com.welvovik.cpaas.mobile.messaging.api;

import java.util.List;
import java.util.Map;

/**
 * This interface is shared by both the inbound and outbound messages. Both message types have the
 * destination address.
 */
public interface Message {

    /**
     * Getter for this message's parts. Better to use this one since it returns all the parts in one method call
     * @return The message's parts
     */
    List<Part> getParts();

    /**
     * Getter for the message id
     * @return The message id
     */
    String getMessageId();

    /**
     * Getter for sender's address
     * @return The sender's address
     */
    String getSenderAddress();

    /**
     * Getter for destination address
     * @return The destination address
     */
    String getDestinationAddress();

    /**
     * Getter for the timestamp
     * @return The timestamp
     */
    long getTimestamp();

    /**
     * Get status of the message (composing/sent/delivered/displayed).
     * @return the message status.
     */
    String getStatus();

    /**
     * Set status of the message (composing/sent/delivered/displayed).
     * @param status The message status.
     */
    void setStatus(String status);

    /**
     * Get group chat status of the message from all its recipients. The number of recipients will be large.
     * @return a Map of recipientUri and its message status.
     */
    Map<String, String> getGroupDeliveryStatus();

    /**
     * Getter for message body
     * @return The message body
     */
    String getMessage();

    /**
     * Adds a new attachment to the message
     * @param attachment the new attachment
     */
    void attachFile(Attachment attachment);

    /**
     * Getter for message's type (1-1 or group message)
     * @return The message's type
     */
    String getMessageType();

    /**
     * Checks if it's a group chat message or not
     * @return true if it's group chat message and false otherwise
     */
    boolean isGroupChat();
}
