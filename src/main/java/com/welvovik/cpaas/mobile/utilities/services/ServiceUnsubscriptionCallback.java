/*
 * Receives the outcome of an unsubscribe call: success, or failure with a MobileError.
 */
package com.welvovik.cpaas.mobile.utilities.services;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

public interface ServiceUnsubscriptionCallback {
    public void onSuccess();
    public void onFail(MobileError error);
}
