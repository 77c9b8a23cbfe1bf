/*
 * Request body that wraps one presentity ID in a new PresenceContact, which Gson writes under the
 * JSON key presenceContact.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.model.PresenceContact;

public class AddPresentityToListRequest {

    @Expose
    @SerializedName("presenceContact")
    PresenceContact presenceContact;

    public AddPresentityToListRequest(String presentityID) {
        presenceContact = new PresenceContact(presentityID);
    }
}
