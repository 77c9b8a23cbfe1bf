/*
 * Holds the fixed table from notification type to topic name that NotificationEngine uses to route
 * each parsed notification to its handlers. The table is filled once, in the private constructor,
 * when getInstance is first called, and nothing here changes it afterwards. Topic values come from
 * the Topics constants, so each type belongs to exactly one topic. Types not in the table give
 * null, which the engine treats as having no topic.
 */
package com.welvovik.cpaas.mobile.notification;

import java.util.HashMap;

/**
 * Hash map of notification types and their topics
 */
public class TopicMapper {

    /**
     * Created lazily by getInstance and then reused for every lookup.
     */
    private static TopicMapper instance;

    /**
     * Key is the notification type, the top-level JSON key of a message; value is a Topics name.
     */
    private HashMap<String, String> notificationTypeList;

    /**
     * private constructor
     * initialize topic list with notificationType-topicName pairs
     */
    private TopicMapper() {
        // A second put with the same type would replace the first topic, so each type appears only
        // once below.
        notificationTypeList = new HashMap<>();

        //internal
        this.addNotificationTypeToTopicList("enteredBackGround", Topics.APPLICATION);
        this.addNotificationTypeToTopicList("comesForeGround", Topics.APPLICATION);
        this.addNotificationTypeToTopicList("notificationServiceStarted", Topics.APPLICATION);
        // Network changes go to the call topic, not the application topic, so call handlers are
        // the ones told of a new IP address.
        this.addNotificationTypeToTopicList("activeNetworkChanged", Topics.CALL);

        //call
        this.addNotificationTypeToTopicList("wrtcsEventNotification", Topics.CALL);
        this.addNotificationTypeToTopicList("wrtcsAnswerNotification", Topics.CALL);
        this.addNotificationTypeToTopicList("wrtcsSessionInvitationNotification", Topics.CALL);
        this.addNotificationTypeToTopicList("wrtcsAcceptanceNotification", Topics.CALL);
        this.addNotificationTypeToTopicList("wrtcsIceNotification", Topics.CALL);
        this.addNotificationTypeToTopicList("wrtcsOfferNotification", Topics.CALL);

        //-----------------------------------------

        //auth
        this.addNotificationTypeToTopicList("connectorResult", Topics.AUTHENTICATION);

        //system
        this.addNotificationTypeToTopicList("webSocketEventConnected", Topics.AUTHENTICATION);
        // Channel and network state events generated by NotificationEngine all go to the
        // authentication topic.
        this.addNotificationTypeToTopicList("webSocketEventDisConnected", Topics.AUTHENTICATION);
        this.addNotificationTypeToTopicList("webSocketEventPing", Topics.AUTHENTICATION);

        this.addNotificationTypeToTopicList("internetConnectionEvent", Topics.AUTHENTICATION);
        this.addNotificationTypeToTopicList("internetDisConnectionEvent", Topics.AUTHENTICATION);

        this.addNotificationTypeToTopicList("renewalServiceBinder", Topics.AUTHENTICATION);
        // Published by NotificationEngine when the channel reaches FAILED.
        this.addNotificationTypeToTopicList("gone", Topics.AUTHENTICATION);

        this.addNotificationTypeToTopicList("internalError", Topics.AUTHENTICATION);

        // Matches the event message built by NotificationHelper.getConnCheckEventMessage.
        this.addNotificationTypeToTopicList("channelLifetimeRefreshed", Topics.AUTHENTICATION);

        //-----------------------------------------

        //sms
        this.addNotificationTypeToTopicList("inboundSMSMessageNotification", Topics.SMS);
        this.addNotificationTypeToTopicList("outboundSMSMessageNotification", Topics.SMS);
        this.addNotificationTypeToTopicList("deliveryInfoNotification", Topics.SMS);

        //-----------------------------------------

        //chat

        this.addNotificationTypeToTopicList("chatMessageNotification", Topics.CHAT);
        this.addNotificationTypeToTopicList("chatMessageStatusNotification", Topics.CHAT);
        this.addNotificationTypeToTopicList("multimediaChatMessageNotification", Topics.CHAT);
        this.addNotificationTypeToTopicList("chatParticipantStatusNotification", Topics.CHAT);
        this.addNotificationTypeToTopicList("groupChatSessionInvitationNotification", Topics.CHAT);
        this.addNotificationTypeToTopicList("chatEventNotification", Topics.CHAT);

        //-----------------------------------------

        //presence

        this.addNotificationTypeToTopicList("presenceNotification", Topics.PRESENCE);
        this.addNotificationTypeToTopicList("presenceListNotification", Topics.PRESENCE);

        //-----------------------------------------

        //push_notifications
        this.addNotificationTypeToTopicList("cpaasPushMessage", Topics.PUSH_NOTIFICATION);

        //-----------------------------------------
    }

    /**
     * get instance of the topic mapper
     * @return instance
     */
    public static TopicMapper getInstance() {
        // The first call builds the whole table; later calls return the same instance.
        if (instance == null) {
            instance = new TopicMapper();
        }
        return instance;
    }

    /**
     * get topic name for given event type
     * @param eventType event type to find corresponding topic
     * @return
     */
    public String getTopicNameForNotificationType(String eventType) {
        // Case-sensitive exact match; "Gone" or an unlisted type returns null.
        return notificationTypeList.get(eventType);
    }

    /**
     * add notificationType-topicName pairs to the hashmap
     * @param eventType notification type
     * @param topic topic name
     */
    private void addNotificationTypeToTopicList(String eventType, String topic) {
        notificationTypeList.put(eventType, topic);
    }
}
