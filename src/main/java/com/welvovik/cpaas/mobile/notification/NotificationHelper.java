package com.welvovik.cpaas.mobile.notification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification helper providing basic necessary json converting methods
 * for notification messages
 *
 */
final class NotificationHelper {
    private NotificationHelper() {
    }

    /**
     * Gets json response from conn check
     *
     * @param connCheckMessage conn check message
     * @return conn check acknowledge message
     */
    public static String getConnCheckAckResponse(String connCheckMessage) throws JSONException {
        JSONObject newChanReq = new JSONObject(connCheckMessage);
        // Throws JSONException if connCheck or an integer newChannelLifetime is missing.
        int newChannelLifeTime = newChanReq.getJSONObject("connCheck").getInt("newChannelLifetime");
        // Echoes the requested lifetime back, e.g. newChannelLifetime 300 gives
        // {"connAck":{"channelLifetime":300}}.
        return new JSONObject().put("connAck", new JSONObject().put("channelLifetime", newChannelLifeTime)).toString();
    }

    public static String getConnCheckEventMessage() throws JSONException {
        // Its type maps to the authentication topic in TopicMapper.
        return new JSONObject().put("channelLifetimeRefreshed", new JSONObject()).toString();
    }
}
