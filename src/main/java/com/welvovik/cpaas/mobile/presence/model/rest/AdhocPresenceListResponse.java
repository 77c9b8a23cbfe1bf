/*
 * Response body that Gson reads from the presenceList key. The target type is the api-package
 * PresenceList, and the getter returns it unchanged.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.api.PresenceList;

public class AdhocPresenceListResponse {

    @Expose
    @SerializedName("presenceList")
    PresenceList presenceList;

    public PresenceList getPresenceList() {
        return presenceList;
    }
}
