/*
 * Receives notifications on the "chat" topic from the notification engine and routes each one by
 * its exact type string. The JSON payload is parsed with Gson into the matching model class. It is
 * then handed to the matching handler on ChatServiceImpl, together with the listener read from the
 * service at that moment. The listener must be set on the service before notifications arrive;
 * until then each one is logged as an error and dropped.
 */
package com.welvovik.cpaas.mobile.messaging.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatListener;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatEventNotification;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatMessageNotification;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatMessageStatusNotification;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatParticipantStatusNotification;
import com.welvovik.cpaas.mobile.messaging.chat.model.GroupChatSessionInvitationNotification;
import com.welvovik.cpaas.mobile.notification.MessageReceiver;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.notification.NotificationProcessCallback;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.Arrays;

class ChatMessageReceiver extends MessageReceiver
{
    private final String TAG = "ChatMessageReceiver";

    private ChatServiceImpl service;
    private Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    ChatMessageReceiver(ChatServiceImpl service, NotificationEngine notificationEngine)
    {
        // The topic list is computed before this object exists, so it takes the service as an
        // argument instead of using the field, which is still unset here.
        super(notificationEngine, getTopicsToSubscribe(service, Arrays.asList(new String[]{"chat"})));
        this.service = service;
        // Runs after the service field is assigned, because handleNotification dereferences
        // service.
        registerForEvents();
    }

    @Override
    public void handleNotification(NotificationData notificationData)
    {
        // The listener is read again for each notification, so a listener set or replaced later
        // applies from the next notification on.
        ChatListener chatListener = service.getChatListener();
        if (chatListener == null) {
            LogManager.log(LogLevel.ERROR, TAG, "Chat Listener was not set correctly!!");
            // Returning here also skips the process callback, so onSuccess is never called for a
            // notification dropped this way.
            return;
        }
        // Matching is exact and case-sensitive; a null type cannot throw here, because equals is
        // called on the literal, and it falls through to the final else.
        String eventType = notificationData.getNotificationType();
        if ("chatMessageNotification".equals(eventType))
        {
            // Malformed JSON makes fromJson throw, so neither the handler nor the callback runs.
            ChatMessageNotification chatMessageNotification = gson.fromJson(
                    notificationData.getNotificationJSONString(), ChatMessageNotification.class);
            service.handleChatMessageNotification(chatMessageNotification, chatListener);
        }
        else if ("chatMessageStatusNotification".equals(eventType))
        {
            ChatMessageStatusNotification chatMessageStatusNotification = gson.fromJson(
                    notificationData.getNotificationJSONString(), ChatMessageStatusNotification.class);
            service.handleChatMessageStatusNotification(chatMessageStatusNotification, chatListener);
        }
        else if ("chatParticipantStatusNotification".equals(eventType))
        {
            ChatParticipantStatusNotification chatParticipantStatusNotification = gson.fromJson(
                    notificationData.getNotificationJSONString(), ChatParticipantStatusNotification.class);
            service.handleChatParticipantStatusNotification(chatParticipantStatusNotification, chatListener);
        }
        else if ("groupChatSessionInvitationNotification".equals(eventType))
        {
            GroupChatSessionInvitationNotification groupChatSessionInvitationNotification = gson.fromJson(
                    notificationData.getNotificationJSONString(), GroupChatSessionInvitationNotification.class);
            service.handleGroupChatSessionInvitationNotification(groupChatSessionInvitationNotification, chatListener);
        }
        else if ("chatEventNotification".equals(eventType))
        {
            ChatEventNotification chatEventNotification = gson.fromJson(
                    notificationData.getNotificationJSONString(), ChatEventNotification.class);
            service.handleChatEventNotification(chatEventNotification, chatListener);
        }
        else
        {
            // Unrecognised types are ignored without logging, and their callback is not completed.
            return;
        }
        // A notification handled here completes the callback a push injection hands in.
        NotificationProcessCallback callback = notificationData.getNotificationProcessCallback();
        // The callback is optional; when it is null, nothing is signalled.
        if (callback != null)
        {
            callback.onSuccess();
        }
    }
}
