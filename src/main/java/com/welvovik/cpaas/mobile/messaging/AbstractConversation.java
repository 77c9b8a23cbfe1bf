/*
 * Base for conversations that keeps a participant, a local address and summary fields, and passes
 * each delete and fetch request to its messaging service with itself as the conversation. The
 * service does the work and reports through the given callback, so this class holds no other
 * logic. Subclasses fill the summary fields, which this class never assigns, so they read 0 or
 * null until set.
 */
package com.welvovik.cpaas.mobile.messaging;

import com.welvovik.cpaas.mobile.messaging.api.Conversation;
import com.welvovik.cpaas.mobile.messaging.api.FetchCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessageCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchOptions;
import com.welvovik.cpaas.mobile.messaging.api.Message;
import com.welvovik.cpaas.mobile.messaging.api.MessagingCallback;

import java.util.List;

public abstract class AbstractConversation implements Conversation {
    /**
     * Shared back-reference that every delegating method uses; with a null service those calls
     * throw NullPointerException.
     */
    protected AbstractMessagingService service;

    /**
     * Summary fields with no setters here; they are written directly by subclasses because they
     * are protected.
     */
    protected long firstMessageTime;
    protected long lastMessageTime;
    protected long lastReceivedMessageTime;
    protected long lastPullTime;
    protected String lastText;
    protected String participant;
    protected String localAddress;
    protected int length;

    protected AbstractConversation(AbstractMessagingService service, String participant, String localAddress){
        this.service = service;
        this.participant = participant;
        this.localAddress = localAddress;
    }

    @Override
    public String getParticipant() {
        return participant;
    }

    @Override
    public String getLocalAddress() {
        return localAddress;
    }

    @Override
    public long getFirstMessageTime() {
        return firstMessageTime;
    }

    @Override
    public long getLastMessageTime() {
        return lastMessageTime;
    }

    @Override
    public long getLastReceivedMessageTime() {
        return lastReceivedMessageTime;
    }

    @Override
    public long getLastPullTime() {
        return lastPullTime;
    }

    @Override
    public String getLastText() {
        return lastText;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public void deleteConversation(MessagingCallback callback) {
        service.deleteConversation(this,callback);
    }

    @Override
    public void fetchMessages(FetchOptions options, FetchCallback<List<Message>> callback) {
        service.fetchMessages(this,options, callback);
    }

    @Override
    public void fetchMessages(FetchCallback<List<Message>> callback) {
        // Passes null options to the same service call that the two-argument form uses.
        service.fetchMessages(this,null, callback);
    }

    @Override
    public void fetchMessage(String messageID, FetchMessageCallback callback) {
        service.fetchMessage(this, messageID, callback);
    }

    @Override
    public void deleteMessage(String messageID, MessagingCallback callback) {
        service.deleteMessage(this,messageID,callback);
    }

}
