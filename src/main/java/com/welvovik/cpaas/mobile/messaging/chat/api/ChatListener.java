package com.welvovik.cpaas.mobile.messaging.chat.api;

import com.welvovik.cpaas.mobile.messaging.api.InboundMessage;
import com.welvovik.cpaas.mobile.messaging.api.OutboundMessage;

import java.util.List;

/**
 * The Chat Listener.
 * <p>
 * This interface represents a listener for Chat messaging. It provides method for the client
 * to receive notifications from Chat Service. The client needs to implement all the functions
 * available in this class in order to receive Chat notifications from the Service.
 */
public interface ChatListener {
    /**
     * Invoked when inbound chat message is received
     *
     * @param inboundMessage the inbound chat message
     */
    void inboundChatMessageReceived(InboundMessage inboundMessage);

    /**
     * Invoked when change in delivery-status is received
     *
     * @param status  the status
     * @param transId the transaction ID
     * @param address the address
     */
    void chatDeliveryStatusChanged(String status, String transId, String address);

    /**
     * Invoked when there is a change in group-participant status
     *
     * @param chatGroupParticipant the participant that changed status
     * @param status               the new status
     */
    void chatParticipantStatusChanged(ChatGroupParticipant chatGroupParticipant, String status);

    /**
     * Invoked when outbound chat message is sent via Chat server
     *
     * @param outboundMessage the outbound chat message
     */
    void outboundChatMessageSent(OutboundMessage outboundMessage);

    /**
     * Invoked when an is-composing notification is received.
     *
     * @param sender             the SIP address of the message sender
     * @param notificationState  message state: idle or active
     * @param lastActive         time of the sender's last activity
     */
    void isComposingReceived(String sender, String notificationState, long lastActive);

    /**
     * Invoked when group chat has been joined and received invitation for it.
     *
     * @param participants list of current group participants
     * @param groupId      the group identifier
     * @param groupName    the group name
     */
    void groupChatSessionInvitation(List<ChatGroupParticipant> participants, String groupId, String groupName);

    /**
     * Invoked when group chat event notification.
     *
     * @param groupId the group identifier
     * @param event   change event type
     * @param description  the description of the change event
     */
    void groupChatEventNotification(String groupId, String event, String description);
}
