/*
 * Response body whose "chatMessageList" JSON array Gson reads directly into a List of ChatMessage.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatMessage;

import java.util.List;

public class FetchMessagesForGroupChatSessionResponse {
    @SerializedName("chatMessageList")
    @Expose
    private List<ChatMessage> chatMessageList = null;
}
