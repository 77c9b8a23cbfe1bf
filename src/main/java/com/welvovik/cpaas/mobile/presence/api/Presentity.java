package com.welvovik.cpaas.mobile.presence.api;

/**
 * Presentity
 */
public interface Presentity {

    /**
     * The presentity user id
     * @return the user id
     */
    String getUserId();

    /**
     * The presence activity
     * @return the activity
     */
    PresenceActivity getActivity();

    /**
     * The presence activity
     * @param activity The activity
     */
    void setActivity(PresenceActivity activity);
}
