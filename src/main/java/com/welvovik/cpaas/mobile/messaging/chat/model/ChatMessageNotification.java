package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Chat message notification object.
 */
public class ChatMessageNotification {

    /**
     * Filled by Gson.
     */
    @Expose
    @SerializedName("link")
    private List<Link> links;

    /**
     * Filled from the payload's "chatMessage" key.
     */
    @Expose
    @SerializedName("chatMessage")
    private ChatMessage chatMessage;

    /**
     * Filled from the payload's "isComposing" key.
     */
    @Expose
    @SerializedName("isComposing")
    private IsComposing isComposing;

    /**
     * A long, so it holds the payload's "dateTime" value without narrowing.
     */
    @Expose
    @SerializedName("dateTime")
    private long dateTime;

    @Expose
    @SerializedName("id")
    private String id;

    /**
     * getter
     * @return Return links parameter.
     */
    public List<Link> getLinks() {
        return links;
    }

    /**
     * getter
     * @return returns chatMessage parameter.
     */
    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    /**
     * getter
     * @return returns isComposing parameter.
     */
    public IsComposing getIsComposing() {
        return isComposing;
    }

    /**
     * getter
     * @return returns dateTime parameter.
     */
    public long getDateTime() {
        return dateTime;
    }

    /**
     * getter
     * @return returns id parameter.
     */
    public String getId() {
        return id;
    }
}
