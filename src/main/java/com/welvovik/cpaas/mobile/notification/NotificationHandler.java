package com.welvovik.cpaas.mobile.notification;

/**
 * This internal interface is implemented by all modules that wish to employ notification listening.
 */
interface NotificationHandler {

    /**
     * Called by the NotificationManager when a notification is received for the event type this delegate was registered to.
     *
     * @param notificationData data received
     */
    void handleNotification(NotificationData notificationData);

}
