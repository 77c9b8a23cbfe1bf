package com.welvovik.cpaas.mobile.authentication.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * Generic Callback for MobileSDK Disconnect API.
 */
public interface DisconnectionCallback {
    /**
     * Returns the result of a successful Disconnection operation with the MobileExchange Service
     */
    void onSuccess();

    /** Fail Callback for the MobileSDK Disconnect API.
     * If the Disconnection is failed, this callback will be called with an appropriate failure reason.
     */
    void onFail(MobileError mobileError);
}
