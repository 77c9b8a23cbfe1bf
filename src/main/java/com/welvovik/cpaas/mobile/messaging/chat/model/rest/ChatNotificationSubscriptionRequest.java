/*
 * Request body registering for chat notifications: the constructor builds a
 * ChatNotificationSubscription from a target URL and a client correlator, and it is serialized
 * under "chatNotificationSubscription".
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatNotificationSubscription;

public class ChatNotificationSubscriptionRequest {

    @Expose
    @SerializedName("chatNotificationSubscription")
    ChatNotificationSubscription chatNotificationSubscription;

    public ChatNotificationSubscriptionRequest(String targetUrl, String clientCorrelator){
        this.chatNotificationSubscription = new ChatNotificationSubscription(targetUrl, clientCorrelator);
    }
}
