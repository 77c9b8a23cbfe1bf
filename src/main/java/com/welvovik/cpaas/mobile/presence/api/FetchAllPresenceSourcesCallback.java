package com.welvovik.cpaas.mobile.presence.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

import java.util.List;

/**
 * FetchAllPresenceSourcesCallback
 */
public interface FetchAllPresenceSourcesCallback {

    /**
     * Presence sources are retrieved for the user
     * @param presenceSources The presence sources for the user
     */
    void onSuccess(List<com.welvovik.cpaas.mobile.presence.model.PresenceSource> presenceSources);

    /**
     * Invoked when an error occurred
     * @param exp The exp
     */
    void onFail(MobileError exp);
}
