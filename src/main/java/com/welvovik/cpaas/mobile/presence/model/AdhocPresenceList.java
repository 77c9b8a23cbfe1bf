/*
 * Gson request body that holds a list of user ids and writes them as a JSON array named
 * presentityUserId.
 */
package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *  AdhocPresenceList
 */
public class AdhocPresenceList {

    @SerializedName("presentityUserId")
    @Expose
    List<String> presentityUserId;

    public AdhocPresenceList(List<String> userIDs) {
        // Keeps the caller's list itself, not a copy.
        presentityUserId = userIDs;
    }
}
