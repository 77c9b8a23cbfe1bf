/*
 * Response body for a single chat message, read by Gson from the "chatMessage" key into a
 * ChatMessage.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatMessage;

public class FetchChatMessageResponse {

    @SerializedName("chatMessage")
    @Expose
    private ChatMessage chatMessage;

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
