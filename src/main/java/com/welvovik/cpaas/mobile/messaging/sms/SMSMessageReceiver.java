/*
 * Receives notifications on the "sms" topic from the NotificationEngine through the
 * MessageReceiver base class. It reads each notification's type, parses its JSON into the matching
 * notification model with Gson, and passes the result together with the current SMSListener to the
 * service's handler. Once a handler has run, it completes any process callback attached to the
 * notification.
 */
package com.welvovik.cpaas.mobile.messaging.sms;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvovik.cpaas.mobile.messaging.sms.api.SMSListener;
import com.welvovik.cpaas.mobile.messaging.sms.model.DeliveryInfoNotification;
import com.welvovik.cpaas.mobile.messaging.sms.model.InboundSmsNotification;
import com.welvovik.cpaas.mobile.messaging.sms.model.OutboundSmsNotification;
import com.welvovik.cpaas.mobile.notification.MessageReceiver;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.notification.NotificationProcessCallback;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.Arrays;

class SMSMessageReceiver extends MessageReceiver {
    
    private final String TAG = "SMSMessageReceiver";
    
    private Gson gson;
    private SMSServiceImpl service;

    SMSMessageReceiver(SMSServiceImpl service, NotificationEngine notificationEngine) {
        // Works out the topic list in the super call itself, because Java requires super to run
        // before the constructor can do anything else.
        super(notificationEngine, getTopicsToSubscribe(service, Arrays.asList("sms")));
        // Gson here reads only fields marked @Expose; pretty printing affects only JSON it writes,
        // not parsing.
        this.gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
        this.service = service;
        // Runs last, after gson and service are assigned, because handleNotification reads both.
        registerForEvents();
    }

    @Override
    public void handleNotification(NotificationData notificationData) {

        SMSListener smsListener = this.service.getSMSListener();

        // Without a listener the notification is dropped and its process callback is never
        // completed.
        if (smsListener == null) {

            LogManager.log(LogLevel.ERROR, TAG, "SMS Listener was not set correctly!!");

            return;

        }

        String eventType = notificationData.getNotificationType();

        // Comparing with the constant on the left keeps a null event type from throwing; a null
        // type falls through to the final else.
        if ("inboundSMSMessageNotification".equals(eventType)) {

            InboundSmsNotification notification = gson.fromJson(notificationData.getNotificationJSONString(), InboundSmsNotification.class);

            this.service.handleInboundMessageNotification(notification, smsListener);

        } else if ("outboundSMSMessageNotification".equals(eventType)) {

            OutboundSmsNotification notification = gson.fromJson(notificationData.getNotificationJSONString(), OutboundSmsNotification.class);

            this.service.handleOutboundMessageNotification(notification, smsListener);

        } else if ("deliveryInfoNotification".equals(eventType)) {

            DeliveryInfoNotification notification = gson.fromJson(notificationData.getNotificationJSONString(), DeliveryInfoNotification.class);

            this.service.handleDeliveryInfoNotification(notification, smsListener);
        } else {
            // Unrecognized types leave without completing the process callback, so only the three
            // handled types report success.
            return;
        }

        // A notification handled here completes the callback a push injection hands in.
        NotificationProcessCallback callback = notificationData.getNotificationProcessCallback();
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
