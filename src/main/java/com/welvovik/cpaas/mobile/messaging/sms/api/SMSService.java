package com.welvovik.cpaas.mobile.messaging.sms.api;

import com.welvovik.cpaas.mobile.messaging.api.Conversation;
import com.welvovik.cpaas.mobile.messaging.api.FetchCallback;
import com.welvovik.cpaas.mobile.messaging.api.InboundMessage;
import com.welvovik.cpaas.mobile.messaging.api.MessagingService;

import java.util.List;

/**
 * Central interface used for sending, fetching and managing SMSes .
 */
public interface SMSService extends MessagingService {

    /**
     * Client application must to set the listener to be able to receive SMS events.
     *
     * @param listener SMSListener
     */
    void setSMSListener(SMSListener listener);

    /**
     * Fetches the registered local addresses. Local address is similar to phone number.
     * @return List of String
     */
    List<String> getLocalAddressList();

    /**
     * Creates an inbound SMS message.
     *
     * @return The created SMS
     */
    InboundMessage createInboundMessage(String remoteAddress, String localAddress, String messageId, String text, long time);

    /**
     * Wrapper for creating a {@link com.welvovik.cpaas.mobile.messaging.api.Conversation conversation}
     * @param participant The remote address of the conversation
     * @param localAddress The local address of the conversation
     */
    Conversation createConversation(String participant, String localAddress);

    /**
     * Fetches the conversations matching the given criteria.
     * @param fetchCriteria Criteria for on which this fetch call to be based
     * @param callback Callback notified with the result of this fetch call.
     */
    void fetchConversations(FetchCriteria fetchCriteria, FetchCallback<List<Conversation>> callback);

    /**
     * @see #fetchConversations(FetchCriteria, FetchCallback)
     */
    void fetchConversations(FetchCallback<List<Conversation>> callback);

}
