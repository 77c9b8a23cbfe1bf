package com.welvovik.cpaas.mobile.presence.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * PresenceCallback
 */
public interface PresenceCallback {

    /**
     * Presence operation was successful
     */
    void onSuccess();

    /**
     * Invoked when an error occurred
     * @param exp The exp
     */
    void onFail(MobileError exp);
}
