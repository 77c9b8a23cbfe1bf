/*
 * A chat conversation that keeps its participant and local address in inherited fields and
 * forwards each chat operation declared here to the chat service it was built with. Each of those
 * methods casts the inherited service to ChatServiceImpl, and the send methods also cast the
 * message to the messaging package's concrete OutboundMessage class, so other implementations fail
 * with a ClassCastException. One-to-one sends, composing and displayed calls pass the participant
 * address, while group fetch, delete and extend pass the conversation object itself so the service
 * can read its state. The package-private constructors and setParticipant let the chat package
 * create instances and change where they point.
 */
package com.welvovik.cpaas.mobile.messaging.chat;

import com.welvovik.cpaas.mobile.messaging.AbstractConversation;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessageCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessagesCallback;
import com.welvovik.cpaas.mobile.messaging.api.MessagingCallback;
import com.welvovik.cpaas.mobile.messaging.api.OutboundMessage;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatConversation;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatGroupParticipant;
import com.welvovik.cpaas.mobile.messaging.chat.api.FetchGroupCallback;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents a single chat conversation in the chat service
 * It is a special case of a {@link com.welvovik.cpaas.mobile.messaging.api.Conversation} object. It needs to
 * be cast to the Chat conversation object to use chat-related functions such as extending a conversation to
 * a group chat and such.
 */
public class ChatConversationImpl extends AbstractConversation implements ChatConversation, Serializable {

    /**
     * Sets only the service and the two addresses; times, last text and length are not assigned
     * here.
     */
    ChatConversationImpl(ChatServiceImpl chatService, String participant, String localAddress) {
        super(chatService, participant, localAddress);
    }

    // Times arrive in seconds and are stored in milliseconds
    ChatConversationImpl(ChatServiceImpl chatService, String participant, String localAddress,
                         long firstMessageTime, long lastMessageTime, long lastReceivedMessageTime,
                         long lastPullTime, String lastText, int length) {
        super(chatService, participant, localAddress);
        // Multiplying by 1000L turns server seconds into milliseconds, e.g. 1500 becomes 1500000;
        // a value of 0 stays 0.
        this.firstMessageTime = firstMessageTime * 1000L;
        this.lastMessageTime = lastMessageTime * 1000L;
        this.lastReceivedMessageTime = lastReceivedMessageTime * 1000L;
        this.lastPullTime = lastPullTime * 1000L;
        // The last text and the length are kept as given, with no conversion and no null check.
        this.lastText = lastText;
        this.length = length;
    }

    /**
     * Changes the address used by every later send, composing and displayed call through this
     * object; it is package-private, so only code in the chat package can change it.
     */
    void setParticipant(String participantAddress) {
        this.participant = participantAddress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void send(com.welvovik.cpaas.mobile.messaging.api.OutboundMessage message, MessagingCallback callback) {
        ((ChatServiceImpl)service).send(participant, (com.welvovik.cpaas.mobile.messaging.OutboundMessage)message, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fetchGroupChatMessages(int maxMessagesCount, FetchMessagesCallback callback){
        ((ChatServiceImpl)service).fetchMessagesForGroupChatSession(this, maxMessagesCount, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fetchGroupChatMessage(String messageId, FetchMessageCallback callback){
        ((ChatServiceImpl)service).fetchMessageForGroupChatSession(this, messageId, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteGroupChatMessage(String messageId, MessagingCallback callback){
        ((ChatServiceImpl)service).deleteGroupChatMessage(this, messageId, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendGroupChatMessage(com.welvovik.cpaas.mobile.messaging.api.OutboundMessage message, MessagingCallback callback) {
        ((ChatServiceImpl)service).sendGroupChatMessage(participant, (com.welvovik.cpaas.mobile.messaging.OutboundMessage)message, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void extend(String subject, String image, String groupName, boolean isOpen, List<ChatGroupParticipant> participants, FetchGroupCallback callback) {
        ((ChatServiceImpl)service).extend(this, subject, image, groupName, isOpen, participants, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendComposing(boolean isComposing, MessagingCallback callback) {
        ((ChatServiceImpl)service).sendComposingStatus(participant, isComposing, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendDisplayed(String messageId, MessagingCallback callback) {
        ((ChatServiceImpl)service).setChatMessageDisplayed(participant, messageId, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendGroupChatComposing(boolean isComposing, MessagingCallback callback) {
        ((ChatServiceImpl)service).sendGroupChatComposing(participant, isComposing, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendGroupChatDisplayed(String messageId, MessagingCallback callback) {
        ((ChatServiceImpl)service).setGroupChatMessageStatusForParticipant(participant, messageId, callback);
    }
}
