package com.welvovik.cpaas.mobile.presence.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * FetchPresenceSourceCallback
 */
public interface FetchPresenceSourceCallback {

    /**
     * The presence source is retrieved
     * @param presenceSource The presence source
     */
    void onSuccess(PresenceSource presenceSource);

    /**
     * Invoked when an error occurred
     * @param exp The exp
     */
    void onFail(MobileError exp);
}
