package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * PresenceSourceList
 */
public class PresenceSourceList {
    /**
     * Each source has a null presenceActivity until its setPresenceActivity is called.
     */
    @SerializedName("presenceSourceList")
    @Expose
    private List<PresenceSource> presenceSources;

    @SerializedName("resourceURL")
    @Expose
    private String resourceURL;

    /**
     * Retrieve the list of presence sources
     * @return List of presence sources
     */
    public List<PresenceSource> getPresenceSources() {
        return presenceSources;
    }

    /**
     * Retrieve the resource URL
     * @return The resource URL
     */
    public String getResourceURL () {
        return resourceURL;
    }

}
