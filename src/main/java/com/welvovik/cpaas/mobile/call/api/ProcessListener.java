package com.welvovik.cpaas.mobile.call.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * Listener for process results which may be asynchronous on openAL side, where we should have
 * callbacks rather than events
 */
public interface ProcessListener
{
    /**
     * Called once the asynchronous process finishes successfully.
     */
    void onSuccess();
    /**
     * Called instead of onSuccess when the process fails, with the reason.
     */
    void onFailed(MobileError error);
}
