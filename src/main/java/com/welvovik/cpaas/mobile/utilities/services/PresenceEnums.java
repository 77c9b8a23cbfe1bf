/*
 * Lists the presence choices a user can pick, each pairing a raw identifier, a display activity
 * label, an open or closed status and a willingness-override flag. toString returns the activity
 * label, so a list of these shows readable text.
 */
package com.welvovik.cpaas.mobile.utilities.services;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** Enumeration of presence activity and status
 *
 */
public enum PresenceEnums {
    AVAILABLE("Available", "Available","Open", false),
    AWAY("Away", "Away", "Open",false),
    BUSY("Busy", "Busy", "Closed", false),
    LUNCH("Lunch", "Lunch", "Open", false),
    ON_THE_PHONE("OnThePhone","On the phone", "Open",false),
    ON_VACATION("Vacation","Vacation", "Closed",false),
    /**
     * Only OTHER and UNKNOWN allow overriding willingness.
     */
    OTHER("ActivitiesOther","Other", "Open", true),
    UNKNOWN("ActivitiesUnknown","Unknown", "Open", true);


    private String activity;
    private String raw;
    private String status;
    private boolean canOverrideWillingness;


    /**
     * Parameters take raw first, then activity, so ON_THE_PHONE gets raw "OnThePhone" and activity
     * "On the phone".
     */
    PresenceEnums(String raw, String activity, String status, boolean canOverrideWillingness) {
        this.raw = raw;
        this.activity = activity;
        this.status = status;
        this.canOverrideWillingness = canOverrideWillingness;
    }

    public String getRaw() {
        return raw;
    }

    public String getActivity() {
        return activity;
    }

    public String getStatus() {
        return status;
    }

    public boolean canOverrideWillingness() {
        return  canOverrideWillingness;
    }

    public static List<PresenceEnums> getActivities() {
        // EnumSet iterates in declaration order, so the list runs AVAILABLE to UNKNOWN; each call
        // builds a new list.
        List<PresenceEnums> arrayList = new ArrayList<>(EnumSet.allOf(PresenceEnums.class));
        return arrayList;
    }

    @Override
    public String toString() {
        return activity;
    }
}
