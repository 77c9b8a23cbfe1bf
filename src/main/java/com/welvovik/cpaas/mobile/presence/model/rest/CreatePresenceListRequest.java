/*
 * Request body that builds a PresenceList from a name alone. Gson writes that list under the JSON
 * key presenceList.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.model.PresenceList;

public class CreatePresenceListRequest {

    @Expose
    @SerializedName("presenceList")
    PresenceList presenceList;

    public CreatePresenceListRequest(String name) {
        presenceList = new PresenceList(name);
    }
}
