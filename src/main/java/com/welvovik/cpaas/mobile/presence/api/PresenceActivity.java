package com.welvovik.cpaas.mobile.presence.api;

import com.welvovik.cpaas.mobile.utilities.services.PresenceEnums;

/**
 * PresenceActivity
 */
public interface PresenceActivity {

    /**
     * Return string describing the status
     * @return String   Status
     */
    String getStatus();

    /**
     * Returns string describing the activity
     * @return String   Activity
     */
    String getActivity();

    /**
     * Get the presence state
     * @return PresenceEnums Presence state
     */
    PresenceEnums getPresenceState();
}
