/*
 * Response body for one chat session; Gson maps the "chatSession" object into the ChatSession
 * field.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatSession;

public class FetchChatSessionResponse {

    @SerializedName("chatSession")
    @Expose
    private ChatSession chatSession;

    public ChatSession getChatSession() {
        return chatSession;
    }

}
