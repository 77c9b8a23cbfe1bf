/*
 * Request body for subscribing to presence lists.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.model.PresenceListSubscription;
import com.welvovik.cpaas.mobile.utilities.UserInfo;

public class PresenceListSubscriptionRequest {

    @Expose
    @SerializedName("presenceListSubscription")
    PresenceListSubscription presenceListSubscription;

    /**
     * The user info and duration are passed straight to PresenceListSubscription. Gson writes the
     * result under the presenceListSubscription key.
     */
    public PresenceListSubscriptionRequest(UserInfo userInfo, int duration) {
        presenceListSubscription = new PresenceListSubscription(userInfo, duration);
    }
}
