/*
 * Listens for authentication notifications through the notification engine. It turns their event
 * types into connection state changes, or a channel info refresh, on the CPaaSAuthentication it
 * was given. Event types it does not match, including null, are ignored.
 */
package com.welvovik.cpaas.mobile.authentication;

import com.welvovik.cpaas.mobile.authentication.api.ConnectionState;
import com.welvovik.cpaas.mobile.notification.MessageReceiver;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class AuthenticationMessageReceiver extends MessageReceiver {

    private final String TAG = "AuthenticationMessageReceiver";
    private CPaaSAuthentication cPaaSAuthentication;

    public AuthenticationMessageReceiver(CPaaSAuthentication authentication, NotificationEngine notificationEngine) {
        super(notificationEngine,"authentication");

        // The authentication is stored before registerForEvents, so the field is set by the time
        // the receiver is registered.
        this.cPaaSAuthentication = authentication;
        registerForEvents();
    }

    @Override
    public void handleNotification(NotificationData notificationData) {
        String eventType = notificationData.getNotificationType();
        LogManager.log(LogLevel.TRACE,TAG, "Authentication message event " + eventType);

        // Both gone and a WebSocket disconnect mark the connection DISCONNECTED, and the
        // constant-first equals calls let a null type fall through without error.
        if ("gone".equals(eventType)) {
            cPaaSAuthentication.setConnectionState(ConnectionState.DISCONNECTED);
        } else if ("webSocketEventConnected".equals(eventType)) {
            cPaaSAuthentication.setConnectionState(ConnectionState.CONNECTED);
        } else if ("webSocketEventDisConnected".equals(eventType)) {
            cPaaSAuthentication.setConnectionState(ConnectionState.DISCONNECTED);
        } else if ("channelLifetimeRefreshed".equals(eventType)) {
            // Unlike the state events above, this one leaves the connection state as it is.
            cPaaSAuthentication.setNewChannelInfo();
        } else if ("webSocketEventPing".equals(eventType)) {
            // Ping events need no handling here.
        } else if ("internetConnectionEvent".equals(eventType) ||
                "internalError".equals(eventType)) {
            // Connectivity and internal error events need no handling here.
        }
    }
}
