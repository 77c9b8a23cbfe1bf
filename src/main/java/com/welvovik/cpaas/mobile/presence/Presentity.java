package com.welvovik.cpaas.mobile.presence;

import com.welvovik.cpaas.mobile.utilities.services.PresenceEnums;

/**
 * The type Presentity.
 * This class represents a presence state entity viz., a fellow presence user
 */
public class Presentity implements com.welvovik.cpaas.mobile.presence.api.Presentity {
    private String userId;
    /**
     * Transient, so the activity is left out of serialization of this object.
     */
    private transient com.welvovik.cpaas.mobile.presence.api.PresenceActivity activity;

    /**
     * Instantiates a new Presentity.
     *
     * @param userId the user id
     */
    public Presentity(String userId) {
        this.userId = userId;
        // A new presentity starts in the UNKNOWN state until its presence is known.
        this.activity = new PresenceActivity(PresenceEnums.UNKNOWN);
    }

    /**
     * Instantiates a new Presentity.
     *
     * @param userId   the user id
     * @param presenceActivity the presence activity
     */
    public Presentity(String userId, com.welvovik.cpaas.mobile.presence.api.PresenceActivity presenceActivity) {
        this.userId = userId;
        this.activity = presenceActivity;
    }

    /**
     * Called to get the identity of the presentity
     *
     * @return the user id
     */
    @Override
    public String getUserId() {
        return this.userId;
    }

    /**
     * Gets activity.
     *
     * @return the activity
     */
    @Override
    public com.welvovik.cpaas.mobile.presence.api.PresenceActivity getActivity() {
        return this.activity;
    }

    /**
     * Sets activity.
     *
     * @param activity the activity
     */
    @Override
    public void setActivity(com.welvovik.cpaas.mobile.presence.api.PresenceActivity activity) {
        this.activity = activity;
    }
}
