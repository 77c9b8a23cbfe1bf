package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * PresenceContact
 */
public class PresenceContact {

    /**
     * The user id written under "presentityUserId"; the list sort compares this value.
     */
    @SerializedName("presentityUserId")
    @Expose
    private String presentityUserId;

    /**
     *  Create a presence contact
     * @param presentityUserId The user id
     */
    public PresenceContact(String presentityUserId) {
        // Null is accepted here but makes the sort in PresenceList.setPresentityList throw.
        this.presentityUserId = presentityUserId;
    }

    /**
     * The presence user id
     * @return The user id
     */
    public String getPresentityUserId() {
        return presentityUserId;
    }

    /**
     * The presences user id
     * @param userId The user id
     */
    public void setPresentityUserId(String userId) {
        this.presentityUserId = userId;
    }
}
