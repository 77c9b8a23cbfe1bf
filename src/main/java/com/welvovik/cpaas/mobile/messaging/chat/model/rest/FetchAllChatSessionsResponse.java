/*
 * Response body holding the ChatSessionList that Gson reads from the "chatSessionList" key when
 * all chat sessions are fetched.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatSessionList;

public class FetchAllChatSessionsResponse {
    @SerializedName("chatSessionList")
    @Expose
    private ChatSessionList chatSessionList;

    public ChatSessionList getChatSessionList() {
        return chatSessionList;
    }
}
