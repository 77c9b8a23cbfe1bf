/*
 * Carries one chat event parsed by Gson: a type and description, the event time, an id and a list
 * of links taken from the JSON key link. It has no constructor or setters, so fields get values
 * only through deserialization, and a missing number key leaves dateTime at zero.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Chat event notification object.
 */
public class ChatEventNotification{

    @Expose
    @SerializedName("eventDescription")
    private String eventDescription;

    @Expose
    @SerializedName("link")
    private List<Link> links;

    @Expose
    @SerializedName("eventType")
    private String eventType;

    @Expose
    @SerializedName("dateTime")
    private long dateTime;

    @Expose
    @SerializedName("id")
    private String id;

    public String getEventDescription() {
        return eventDescription;
    }

    public List<Link> getLinks() {
        return links;
    }

    public String getEventType() {
        return eventType;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getId() {
        return id;
    }
}
