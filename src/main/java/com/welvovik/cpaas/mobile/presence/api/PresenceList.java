package com.welvovik.cpaas.mobile.presence.api;

import java.util.List;

/**
 * PresenceList
 */
public interface PresenceList {

    /**
     * The presence list name
     * @return String   Presence list name
     */
    String getName();

    /**
     * A string that identifies the list on the CPaaS server
     * @return String   The real key
     */
    String getRealKey();

    /**
     * The users in the presence list
     * @return List of Presentity   The users in the presence list
     */
    List<Presentity> getPresentities();
}
