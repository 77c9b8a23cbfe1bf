package com.welvovik.cpaas.mobile.messaging.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

import java.util.List;

/**
 * Callback class for fetching the result from a remote entity
 */
public interface FetchMessagesCallback {

    /**
     * onSuccess is invoked upon a successful fetch operation
     * @param result The fetched messages
     */
    void onSuccess(List<Message> result);

    /**
     * onFail is invoked on any error.
     * @param error The error details
     */
    void onFail(MobileError error);
}
