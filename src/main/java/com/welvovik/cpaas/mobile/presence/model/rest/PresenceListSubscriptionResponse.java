/*
 * Response body that Gson fills from the presenceListSubscription key. The getter returns the
 * parsed subscription, or null if the key was missing.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.model.PresenceListSubscription;

public class PresenceListSubscriptionResponse {

    @Expose
    @SerializedName("presenceListSubscription")
    PresenceListSubscription presenceListSubscription;

    public PresenceListSubscription getPresenceListSubscription() {
        return presenceListSubscription;
    }
}
