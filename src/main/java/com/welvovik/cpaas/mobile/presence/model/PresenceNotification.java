/*
 * Gson model of a presence notification for one user. Callers read the user id and the nested
 * Presence, whose person data holds the activity and willingness values.
 */
package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * PresenceNotification
 */
public class PresenceNotification {

    /**
     * A boxed Long, so an absent dateTime deserializes to null instead of 0.
     */
    @SerializedName("dateTime")
    @Expose
    private Long dateTime;

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("link")
    @Expose
    private PresenceNotificationLink link;

    @SerializedName("presence")
    @Expose
    private Presence presence;

    @SerializedName("presentityUserId")
    @Expose
    private String presentityUserId;

    @SerializedName("resourceStatus")
    @Expose
    private String resourceStatus;

    /**
     * The presence information
     * @return The presence information
     */
    public Presence getPresence() {
        // Null when the JSON has no presence object.
        return presence;
    }

    /**
     * The presentity
     * @return The presentity
     */
    public String getPresentityUserId() {
        return presentityUserId;
    }

}
