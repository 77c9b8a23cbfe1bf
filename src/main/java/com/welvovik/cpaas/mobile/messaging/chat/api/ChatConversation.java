package com.welvovik.cpaas.mobile.messaging.chat.api;

import com.welvovik.cpaas.mobile.messaging.api.Conversation;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessageCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessagesCallback;
import com.welvovik.cpaas.mobile.messaging.api.MessagingCallback;
import com.welvovik.cpaas.mobile.messaging.api.OutboundMessage;

import java.util.List;

/**
 * The Chat Conversation interface.
 * <p>
 * This interface represents a Chat Conversation. It provides APIs to fetch, send, delete messages
 * It provides APIs to send and receive group-chat messages.
 * It provides APIs to send messaging state notifications.
 *
 * <i> Refer to {@link Conversation} interface for generic conversation level APIs. </i>
 */
public interface ChatConversation extends Conversation {
    /**
     * Fetch group chat messages from this conversation
     *
     * @param pageSize the page size
     * @param callback the callback handle for the API
     */
    void fetchGroupChatMessages(int pageSize, FetchMessagesCallback callback);

    /**
     * Fetch one group chat message from the conversation
     *
     * @param messageId the message ID
     * @param callback  the callback handle for the API
     */
    void fetchGroupChatMessage(String messageId, FetchMessageCallback callback);

    /**
     * Delete a group chat message from the conversation
     *
     * @param messageId the message ID
     * @param callback  the callback handle for the API
     */
    void deleteGroupChatMessage(String messageId, MessagingCallback callback);

    /**
     * Send a group chat message
     *
     * @param message  the outbound message
     * @param callback the callback handle for the API
     */
    void sendGroupChatMessage(OutboundMessage message, MessagingCallback callback);

    /**
     * Extend this group chat conversation to other user(s)
     *
     * @param subject      the subject
     * @param image        the image
     * @param groupName    the group name
     * @param isOpen       whether the group is open
     * @param participants the list of participants
     * @param callback     the callback handle for the API
     */
    void extend(String subject, String image, String groupName, boolean isOpen, List<ChatGroupParticipant> participants, FetchGroupCallback callback);

    /**
     * Send group chat is composing notification
     *
     * @param isComposing is composing
     * @param callback    the callback handle for the API
     */
    void sendGroupChatComposing(boolean isComposing, MessagingCallback callback);

    /**
     * Send composing/typing notification
     *
     * @param isComposing is composing
     * @param callback    the callback handle for the API
     */
    void sendComposing(boolean isComposing, MessagingCallback callback);

    /**
     * Send displayed notification for 1-to-1 chat message
     *
     * @param messageId the message ID
     * @param callback  the callback handle for the API
     */
    void sendDisplayed(String messageId, MessagingCallback callback);

    /**
     * Send displayed notification for group chat message
     *
     * @param messageId the message ID
     * @param callback  the callback handle for the API
     */
    void sendGroupChatDisplayed(String messageId, MessagingCallback callback);
}
