/*
 * Request body that turns a list of user IDs into an AdhocPresenceList. Gson then writes that list
 * under the JSON key adhocPresenceList.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.model.AdhocPresenceList;

import java.util.List;

public class AdhocPresenceListRequest {

    @Expose
    @SerializedName("adhocPresenceList")
    AdhocPresenceList adhocPresenceList;

    public AdhocPresenceListRequest(List<String> userIDs) {
        adhocPresenceList = new AdhocPresenceList(userIDs);
    }
}
