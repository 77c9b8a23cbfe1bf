/*
 * Request body that builds a PresenceSource from the user info, a duration and an activity.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.PresenceActivity;
import com.welvovik.cpaas.mobile.presence.model.PresenceSource;
import com.welvovik.cpaas.mobile.utilities.UserInfo;

public class CreatePresenceSourceRequest {

    @Expose
    @SerializedName("presenceSource")
    PresenceSource presenceSource;

    public CreatePresenceSourceRequest(UserInfo userInfo, int duration, PresenceActivity presenceActivity) {
        // Gson writes this source under the presenceSource key. The update request builds the same
        // body from the same three inputs.
        presenceSource = new PresenceSource(userInfo, duration, presenceActivity);
    }
}
