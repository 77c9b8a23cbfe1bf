package com.welvovik.cpaas.mobile.notification;

/**
 * This is a notification delegate to be implemented by the Engine class
 * to receive notifications/messages form the WebSocket.
 */
interface NotificationReceiver {
    /**
     * Equivalent to the two-argument form with a null callback.
     */
    void onMessageReceived(String data);

    /**
     * The callback is attached to the parsed data so handlers can report the result back to the
     * source.
     */
    void onMessageReceived(String response, NotificationProcessCallback callback);

    void onChannelStateChanged(ChannelState state);

    String getNotificationUrl();
}
