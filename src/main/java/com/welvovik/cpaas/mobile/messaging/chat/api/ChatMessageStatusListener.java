package com.welvovik.cpaas.mobile.messaging.chat.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * Listener for notification of success or failure in the chat message status delivery-transaction
 */
public interface ChatMessageStatusListener {
    /**
     * Callback for the success case - be careful, this could be invoked in the UI thread
     *
     * @param status the chat message status
     */
    void onSuccess(String status);

    /**
     * Callback for the failure case - be careful, this could be invoked in the UI thread
     *
     * @param error the error
     */
    void onFail(MobileError error);
}
