package com.welvovik.cpaas.mobile.messaging.chat.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * Receives the result of fetching a single participant of a chat group. It gets either that
 * participant or an error, possibly on the UI thread.
 */
public interface FetchParticipantForGroupCallback {
    /**
     * Callback for the success case - be careful, this could be invoked in the UI thread
     *
     * @param chatGroupParticipant the ChatGroupParticipant object
     */
    void onSuccess(ChatGroupParticipant chatGroupParticipant);

    /**
     * Callback for the failure case - be careful, this could be invoked in the UI thread
     *
     * @param error the error
     */
    void onFail(MobileError error);
}
