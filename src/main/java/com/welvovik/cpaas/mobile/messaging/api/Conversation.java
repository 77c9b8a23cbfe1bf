package com.welvovik.cpaas.mobile.messaging.api;

import java.util.List;

/**
 * This interface represents a single conversation in the messaging service.
 * Messages to send are created through {@link MessagingService#createMessage(String)} and
 * passed to {@link #send(OutboundMessage, MessagingCallback)}.
 */

public interface Conversation {

    /**
     * Getter for the participant's address
     * @return The participant's address
     */
    String getParticipant();

    /**
     * Getter for the local address
     * @return The local address
     */
    String getLocalAddress();

    /**
     * Getter for the first message time
     * @return The first message time
     */
    long getFirstMessageTime();

    /**
     * Getter for the last message time
     * @return The last message time
     */
    long getLastMessageTime();

    /**
     * Getter for the last received message time
     * @return The last received message time
     */
    long getLastReceivedMessageTime();

    /**
     * Getter for the last pull time
     * @return The last pull time
     */
    long getLastPullTime();

    /**
     * Getter for the last text
     * @return The last text
     */
    String getLastText();

    /**
     * Getter for the length
     * @return The length
     */
    int getLength();

    /**
     * Deletes the chat session conversation from the server
     * @param callback Success or failure result.
     */
    void deleteConversation(MessagingCallback callback);

    /**
     * Fetch the messages from the server side according to some criteria.
     * @param options   The criteria for fetching messages.
     * @param callback  Success or failure result.
     */
    void fetchMessages(FetchOptions options, FetchCallback<List<Message>> callback);

    /**
     * Fetch the messages from the server side according to some criteria.
     * @param callback  Success or failure result.
     */
    void fetchMessages(FetchCallback<List<Message>> callback);

    /**
     * Fetches the message with the given messageId from server.
     * @param messageId The id of the message to fetch
     * @param callback Success or failure result.
     */
    void fetchMessage(String messageId, FetchMessageCallback callback);

    /**
     * Deletes the message with the given messageId from Server
     * @param messageId The id of the message to delete
     * @param callback Success or failure result.
     */
    void deleteMessage(String messageId, MessagingCallback callback);

    /**
     * This method will send the message to the other party.
     * @param message The message to send
     * @param callback Success or failure results upon completion.
     */
    void send(OutboundMessage message, MessagingCallback callback);
}
