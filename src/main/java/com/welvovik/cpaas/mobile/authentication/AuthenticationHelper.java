/*
 * Static helpers for the notification channel and for ID tokens. getWSSubscriptionRequestBody
 * builds the WebSocket channel request. getEncodedChannelInfoString packs a channel URL and its
 * expiry into Base64 JSON holding a channelInfo object with channelURL and endTime, and the three
 * getters decode that same string back through parseChannelInfo. decodeIdToken returns the decoded
 * middle segment of a dot-separated token.
 */
package com.welvovik.cpaas.mobile.authentication;

import android.util.Base64;

import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final class AuthenticationHelper {

    private AuthenticationHelper() {

    }

    private static JSONObject parseChannelInfo(String message) throws JSONException {
        byte[] decodedChannelInfoBytes = Base64.decode(message, Base64.NO_WRAP);
        JSONObject object = new JSONObject(new String(decodedChannelInfoBytes)).getJSONObject("channelInfo");

        return object;
    }

    static String getChannelIdFromChannelInfo(String message) throws JSONException {
        String url = parseChannelInfo(message).getString("channelURL");
        String[] urlsection = url.split("/");
        // split drops trailing empty strings, so both a/b/c/ and a/b/c give b, while a URL with no
        // slash throws ArrayIndexOutOfBoundsException.
        String channelId = urlsection[urlsection.length - 2];

        return channelId;
    }

    static String getChannelUrlFromChannelInfo(String message) throws JSONException {
        return parseChannelInfo(message).getString("channelURL");
    }

    static String getEndTimeFromChannelInfo(String message) throws JSONException {
        return parseChannelInfo(message).getString("endTime");
    }

    static JSONObject getWSSubscriptionRequestBody(String userName, int channelLifetime) throws JSONException, MobileException {
        JSONObject notificationChannel = new JSONObject().put("channelLifetime", channelLifetime)
                .put("channelType", "WebSockets")
                .put("clientCorrelator", Globals.getClientCorrelator(userName))
                .put("x-connCheckRole", "server");

        return new JSONObject().put("notificationChannel", notificationChannel);
    }

    static String getEncodedChannelInfoString(int channelLifetime, String url) throws JSONException {



        // The lifetime is in seconds, and the 1000L forces long arithmetic, so 3600 adds 3,600,000
        // ms without int overflow.
        long endTime = System.currentTimeMillis() + (channelLifetime * 1000L);
        // endTime is stored as Date.toString text in the device's time zone, not as milliseconds.
        String channelInfo = new JSONObject().put("channelInfo", new JSONObject()
                .put("channelURL", url).put("endTime", new Date(endTime).toString())).toString();

        String encodedString = new String(android.util.Base64.encode(channelInfo.getBytes(), android.util.Base64.NO_WRAP));

        return encodedString;
    }

    public static String decodeIdToken(String idToken) {
        try {
            String[] split = idToken.split("\\.");

            // Any failure, such as a null token, no second segment or invalid Base64, is printed
            // and yields null.
            return getIdToken(split[1]);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return null;
    }

    private static String getIdToken(String token) throws UnsupportedEncodingException {

        byte[] data = Base64.decode(token, Base64.URL_SAFE);

        return new String(data, "UTF-8");
    }
}
