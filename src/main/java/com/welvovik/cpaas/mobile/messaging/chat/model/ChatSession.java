/*
 * Describes one chat session read from JSON: local and remote addresses, a session id and type, a
 * resource URL and a nested ChatSessionDetails object. Gson builds the nested object in the same
 * parse. If the sessionDetails key is absent, getChatSessionDetails returns null.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Chat session structure definition
 */
public class ChatSession {

    @Expose
    @SerializedName("remoteAddress")
    private String remoteAddress;

    @Expose
    @SerializedName("localAddress")
    private String localAddress;

    @Expose
    @SerializedName("sessionId")
    private String sessionId;

    @Expose
    @SerializedName("sessionType")
    private String sessionType;

    @Expose
    @SerializedName("sessionDetails")
    private ChatSessionDetails sessionDetails;

    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;

    /**
     * Getter
     * @return
     */
    public String getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * Getter
     * @return
     */
    public String getLocalAddress() {
        return localAddress;
    }

    /**
     * Getter
     * @return
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Getter
     * @return
     */
    public String getSessionType() {
        return sessionType;
    }

    /**
     * The getter name differs from the field, but the value is the one parsed from the
     * sessionDetails key.
     */
    public ChatSessionDetails getChatSessionDetails() {
        return sessionDetails;
    }
}
