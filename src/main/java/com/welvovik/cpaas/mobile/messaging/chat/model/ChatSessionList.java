/*
 * Wraps the chatSession array of a JSON response as a list of ChatSession objects. getChatSessions
 * returns that list, or null if the key is absent.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * ChatSession list structure definition
 */
public class ChatSessionList {

    @Expose
    @SerializedName("chatSession")
    List<ChatSession>  chatSessions;

    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;

    /**
     * Getter
     * @return
     */
    public List<ChatSession> getChatSessions() {
        return chatSessions;
    }
}
