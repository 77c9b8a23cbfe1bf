/*
 * Response body that Gson reads into a private collection field. With no SerializedName, the JSON
 * key follows the field name under Gson's naming policy.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.presence.model.PresenceListCollection;

public class FetchAllPresenceListsResponse {

    @Expose
    private PresenceListCollection presenceListCollection;

    public PresenceListCollection getPresenceListCollection() {
        return presenceListCollection;
    }
}
