/*
 * Response to sending a chat message; Gson reads the "chatMessage" object from the reply into a
 * ChatMessage.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatMessage;

public class SendChatResponse {

    @SerializedName("chatMessage")
    @Expose
    ChatMessage chatMessage;

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
