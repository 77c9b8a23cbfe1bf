package com.welvovik.cpaas.mobile.messaging.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

import java.util.List;

/**
 * Callback for fetching an immediate list of conversations (no paging capabilities).
 */
public interface FetchConversationsCallback {

    /**
     * the onSuccess method is triggered upon successful result from the remote server. It contains
     * the result.
     * @param result The list of Conversation objects (single conversation structure).
     */
    void onSuccess(List<Conversation> result);

    /**
     * The onFail method is triggered upon a failure either in the response processing or any other
     * error.
     * @param error An object containing the error details.
     */
    void onFail(MobileError error);

}
