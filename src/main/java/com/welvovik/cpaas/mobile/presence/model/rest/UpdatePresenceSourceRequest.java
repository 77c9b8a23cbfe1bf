/*
 * Request body for updating a presence source. It builds a PresenceSource from the user info,
 * duration and activity.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.PresenceActivity;
import com.welvovik.cpaas.mobile.presence.model.PresenceSource;
import com.welvovik.cpaas.mobile.utilities.UserInfo;

public class UpdatePresenceSourceRequest {

    @Expose
    @SerializedName("presenceSource")
    PresenceSource presenceSource;

    public UpdatePresenceSourceRequest(UserInfo userInfo, int duration, PresenceActivity presenceActivity) {
        // The body has the same key and inputs as the create request, so both send one shape.
        presenceSource = new PresenceSource(userInfo, duration, presenceActivity);
    }
}
