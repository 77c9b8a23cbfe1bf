/*
 * Holds a chat message status notification parsed by Gson: a status string, the time, an id, a
 * resource URL and links read from the JSON key link. With no constructor or setters, values come
 * only from deserialization, and a missing dateTime stays zero.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Chat message status notification object.
 */
public class ChatMessageStatusNotification {

    /**
     * The singular JSON key link maps to this plural field.
     */
    @Expose
    @SerializedName("link")
    private List<Link> links;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("dateTime")
    private long dateTime;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;

    /**
     * getter
     * @return
     */
    public List<Link> getLinks() {
        return links;
    }

    /**
     * getter
     * @return
     */
    public String getStatus() {
        return status;
    }

    /**
     * getter
     * @return
     */
    public long getDateTime() {
        return dateTime;
    }

    /**
     * getter
     * @return
     */
    public String getId() {
        return id;
    }

    /**
     * getter
     * @return
     */
    public String getResourceURL() {
        return resourceURL;
    }
}
