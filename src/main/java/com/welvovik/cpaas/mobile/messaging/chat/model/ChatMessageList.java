/*
 * Wraps a batch of chat messages parsed by Gson. The messages sit under the JSON key chatMessage,
 * and getNext returns the string found under next, or null if that key is absent.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * ChatMessage list structure definition
 */
public class ChatMessageList {

    @Expose
    @SerializedName("chatMessage")
    private List<ChatMessage> chatMessage;

    @Expose
    @SerializedName("next")
    private String next;

    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;

    /**
     * Getter
     * @return
     */
    public String getNext() {
        return next;
    }

    /**
     * Getter
     * @return
     */
    public List<ChatMessage> getChatMessages() {
        return chatMessage;
    }
}
