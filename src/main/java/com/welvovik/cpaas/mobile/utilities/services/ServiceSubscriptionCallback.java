/*
 * Receives the outcome of a subscribe call: success, or failure with a MobileError.
 */
package com.welvovik.cpaas.mobile.utilities.services;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

public interface ServiceSubscriptionCallback {
    void onSuccess();
    void onFail(MobileError error);
}
