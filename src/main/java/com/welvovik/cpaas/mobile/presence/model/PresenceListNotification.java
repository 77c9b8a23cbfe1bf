/*
 * Gson model of an incoming presence-list notification. Only the list and its id have getters; the
 * other fields are filled during deserialization but nothing here reads them.
 */
package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * PresenceListNotification
 */
public class PresenceListNotification {
    /**
     * A boxed Long, so a missing dateTime stays null rather than becoming 0.
     */
    @SerializedName("dateTime")
    @Expose
    private Long dateTime;

    @SerializedName("link")
    @Expose
    private PresenceNotificationLink link;

    @SerializedName("presenceList")
    @Expose
    private PresenceList presenceList;

    @SerializedName("presenceListId")
    @Expose
    private String presenceListId;

    @SerializedName("resourceStatus")
    @Expose
    private String resourceStatus;

    /**
     * The JSON key has an x- prefix that the Java field name drops.
     */
    @SerializedName("x-eventDescription")
    @Expose
    private String eventDescription;

    @SerializedName("id")
    @Expose
    private String id;

    /**
     * Returns the presence list
     * @return The presence list
     */
    public PresenceList getPresenceList(){
        return presenceList;
    }

    /**
     * Returns the presence list id
     * @return The presence list id
     */
    public String getPresenceListId(){
        return presenceListId;
    }
}
