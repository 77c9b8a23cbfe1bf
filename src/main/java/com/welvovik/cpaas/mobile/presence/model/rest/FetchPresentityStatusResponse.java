/*
 * Response body whose presentity status arrives as a PresenceList. Gson keys it by the field name.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.presence.model.PresenceList;

public class FetchPresentityStatusResponse {

    @Expose
    private PresenceList presenceList;

    public PresenceList getPresenceList() {
        return presenceList;
    }
}
