package com.welvovik.cpaas.mobile.messaging.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * Callback class for fetching the result from a remote entity
 */
public interface FetchCallback<T> {

    /**
     * onSuccess is invoked upon a successful fetch operation
     * @param result The fetched result
     */
    void onSuccess(FetchResult<T> result);

    /**
     * onFail is invoked on any error.
     * @param error The error details
     */
    void onFail(MobileError error);
}
