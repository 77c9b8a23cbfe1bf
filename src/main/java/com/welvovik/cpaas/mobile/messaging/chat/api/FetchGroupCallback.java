package com.welvovik.cpaas.mobile.messaging.chat.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * Receives the result of a request that yields one chat group, such as fetch, create or extend.
 * Either method may run on the UI thread.
 */
public interface FetchGroupCallback {
    /**
     * Callback for the success case - be careful, this could be invoked in the UI thread
     *
     * @param chatGroup the ChatGroup object
     */
    void onSuccess(ChatGroup chatGroup);

    /**
     * Callback for the failure case - be careful, this could be invoked in the UI thread
     *
     * @param error the error
     */
    void onFail(MobileError error);
}
