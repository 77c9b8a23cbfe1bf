package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Package-private Gson model of the link object inside notifications, holding its rel and href
 * strings.
 */
class PresenceNotificationLink {
    @SerializedName("rel")
    @Expose
    private String rel;

    @SerializedName("href")
    @Expose
    private String href;
}
