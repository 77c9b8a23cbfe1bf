/*
 * Receives presence notifications from the NotificationEngine and passes them to
 * PresenceServiceImpl. The type string of each notification picks the route: push messages go on
 * only when addressed to this service type, and presence and presence-list notifications are
 * parsed into model objects. When a notification is handled, the callback it carries is told of
 * success.
 */
package com.welvovik.cpaas.mobile.presence;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvovik.cpaas.mobile.notification.MessageReceiver;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.notification.NotificationProcessCallback;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.presence.model.PresenceListNotification;
import com.welvovik.cpaas.mobile.presence.model.PresenceNotification;

import java.util.Arrays;

class PresenceMessageReceiver extends MessageReceiver {
    private final String TAG = "PresenceMessageReceiver";
    private PresenceServiceImpl service;
    private Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    PresenceMessageReceiver(PresenceServiceImpl service, NotificationEngine notificationEngine) {
        // Subscribes to the topics derived from the single "presence" key before registering for
        // events.
        super(notificationEngine, getTopicsToSubscribe(service, Arrays.asList("presence")));
        this.service = service;
        registerForEvents();
    }

    @Override
    public void handleNotification(NotificationData data) {
        String eventType = data.getNotificationType();
        if("cpaasPushMessage".equals(eventType)){
            if(isPushMessageForService(data, this.service.getServiceInfo().getType())){
                this.service.handlePushNotification(data);
            }
        } else if("presenceNotification".equals(eventType)) {
            PresenceNotification notification = gson.fromJson(data.getNotificationJSONString(), PresenceNotification.class);
            this.service.handlePresenceNotification(notification);
        } else if("presenceListNotification".equals(eventType)) {
            PresenceListNotification notification = gson.fromJson(data.getNotificationJSONString(), PresenceListNotification.class);
            this.service.handlePresenceListNotification(notification);
        } else {
            // Unknown types leave the callback uncalled, so the caller never sees success for
            // them.
            return;
        }
        // A notification handled here completes the callback a push injection hands in.
        NotificationProcessCallback callback = data.getNotificationProcessCallback();
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
