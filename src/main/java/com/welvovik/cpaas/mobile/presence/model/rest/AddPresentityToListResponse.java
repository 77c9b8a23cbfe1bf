/*
 * Response body that Gson fills from the presenceContact key. The getter returns that contact as
 * parsed, or null when the key was absent.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.model.PresenceContact;

public class AddPresentityToListResponse {

    @Expose
    @SerializedName("presenceContact")
    PresenceContact presenceContact;

    public PresenceContact getPresenceContact() {
        return presenceContact;
    }
}
