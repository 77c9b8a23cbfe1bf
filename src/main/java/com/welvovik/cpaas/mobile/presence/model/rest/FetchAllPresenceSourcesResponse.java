/*
 * Response body that Gson reads into a private source list. Its JSON key follows the field name,
 * since no SerializedName is given.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.presence.model.PresenceSourceList;

public class FetchAllPresenceSourcesResponse {

    @Expose
    private PresenceSourceList presenceSourceList;

    public PresenceSourceList getPresenceSourceList() {
        return presenceSourceList;
    }
}
