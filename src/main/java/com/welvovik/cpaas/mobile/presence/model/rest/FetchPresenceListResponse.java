/*
 * Response body holding one PresenceList read by Gson. Its JSON key comes from the field name.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.presence.model.PresenceList;

public class FetchPresenceListResponse {

    @Expose
    private PresenceList presenceList;

    public PresenceList getPresenceList() {
        return presenceList;
    }
}
