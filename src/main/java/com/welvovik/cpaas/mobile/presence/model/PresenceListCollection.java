package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * PresenceListCollection
 */
public class PresenceListCollection {
    @SerializedName("presenceList")
    @Expose
    private List<PresenceList> presenceLists;

    @SerializedName("resourceURL")
    @Expose
    private String resourceURL;

    /**
     * Retrieve the presence lists
     * @return the presence lists
     */
    public List<PresenceList> getPresenceLists() {
        return presenceLists;
    }

    /**
     * The resource URL
     * @return The URL
     */
    public String getResourceURL() {
        return resourceURL;
    }

    /**
     * Set the presentity list
     */
    public void setPresentityLists() {
        // Throws if the response had no "presenceList" array and the field is still null.
        for(PresenceList pl : presenceLists) {
            pl.setPresentityList();
        }
        return ;
    }
}
