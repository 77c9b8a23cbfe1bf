/*
 * Response body that Gson fills from the presenceSource key. The field is package-private and has
 * no getter.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.model.PresenceSource;

public class CreatePresenceSourceResponse {

    @Expose
    @SerializedName("presenceSource")
    PresenceSource presenceSource;
}
