package com.welvovik.cpaas.mobile.presence.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * AddPresentityToListCallback
 */
public interface AddPresentityToListCallback {

    /**
     * User is added to presence list
     * @param presentity The presentity object added to the list
     */
    void onSuccess(Presentity presentity);

    /**
     * Invoked when an error occurred
     * @param exp The exp
     */
    void onFail(MobileError exp);
}
