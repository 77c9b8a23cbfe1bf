/*
 * Response body holding the ChatMessageList that Gson reads from the "chatMessageList" key of a
 * reply that fetches all messages.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatMessageList;

public class FetchAllChatMessagesResponse {
    @SerializedName("chatMessageList")
    @Expose
    private ChatMessageList chatMessageList;

    public ChatMessageList getChatMessageList() {
        return chatMessageList;
    }
}
