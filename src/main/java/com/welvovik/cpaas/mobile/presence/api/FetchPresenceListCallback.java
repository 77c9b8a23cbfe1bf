package com.welvovik.cpaas.mobile.presence.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * FetchPresenceListCallback
 */
public interface FetchPresenceListCallback {

    /**
     * Presence list was retrieved
     * @param presenceList The presence list
     */
    void onSuccess(PresenceList presenceList);

    /**
     * Invoked when an error occurred
     * @param exp The exp
     */
    void onFail(MobileError exp);
}
