package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.api.Presentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PresenceList
 */
public class PresenceList implements com.welvovik.cpaas.mobile.presence.api.PresenceList {
    /**
     * Gson maps the JSON key "x-listName" onto name.
     */
    @SerializedName("x-listName")
    @Expose
    private String name;

    @SerializedName("presenceContact")
    @Expose
    private List<PresenceContact> presenceContacts = new ArrayList<>();

    @SerializedName("resourceURL")
    @Expose
    private String resourceURL;

    /**
     * Transient, so Gson skips it; after parsing it may be null, which both methods below check
     * for.
     */
    private transient List<Presentity> presentities = new ArrayList<>();

    /**
     * Create presence list with the name provided
     * @param name The name
     */
    public PresenceList(String name) {
        this.name = name;
        setPresentityList();
    }

    /**
     * Get the presence list name
     * @return String name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Get the real key for the list
     * @return String   real key
     */
    @Override
    public String getRealKey() {
        // The key is the last path segment of resourceURL, for example ".../presenceLists/abc"
        // gives "abc". Throws if resourceURL is null.
        String[] tmp = resourceURL.split("/");
        return tmp[tmp.length - 1];
    }

    /**
     * Get the presentity list
     * @return The list of presentities
     */
    @Override
    public List<Presentity> getPresentities() {
        if(presentities == null) {
            presentities = new ArrayList<>();
        }
        return presentities;
    }


    /**
     * set the presentity
     */
    public void setPresentityList() {
        if(presentities == null) {
            presentities = new ArrayList<>();
        }

        if(presenceContacts == null) {
            presenceContacts = new ArrayList<>();
        }

        // Sorts the contacts in place by user id, so presentities come out in ascending order. A
        // null id throws.
        Collections.sort(presenceContacts, (lhs, rhs) -> {
            String a = lhs.getPresentityUserId();
            String b = rhs.getPresentityUserId();

            return a.compareTo(b);
        });

        // Appends without clearing, so calling this twice duplicates every presentity.
        for(PresenceContact presenceContact : presenceContacts) {
            String pUserId = presenceContact.getPresentityUserId();
            Presentity currPresentity = new com.welvovik.cpaas.mobile.presence.Presentity(pUserId);
            presentities.add(currPresentity);
        }
    }
}
