package com.welvovik.cpaas.mobile.authentication.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * Generic Callback for MobileSDK connect API.
 * Provides two functions:
 * - onSuccess : called when the SDK is successfully connected to the MobileExchange service.
 * - onFail : called in case of any failure in the process of connection establishment.
 *
 */
public interface ConnectionCallback {

    /**
     * Returns the result of a successful Connection operation with the MobileExchange Service
     */
    void onSuccess(String response);

    /** Fail Callback for the MobileSDK connect API.
     * If the connection establishment is failed, this callback will be called with an appropriate failure reason.
     * Application can explicitly call the {@link com.welvovik.cpaas.mobile.authentication.api.Authentication#connect(String, int, String, ConnectionCallback)} again depending on failure reason.
     *
     */
    void onFail(MobileError error);
}
