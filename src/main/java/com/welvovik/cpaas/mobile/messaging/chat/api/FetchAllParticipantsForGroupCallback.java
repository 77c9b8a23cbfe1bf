package com.welvovik.cpaas.mobile.messaging.chat.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

import java.util.List;

/**
 * Receives the result of fetching every participant of one chat group. Exactly one of its methods
 * is expected per request, and it may run on the UI thread.
 */
public interface FetchAllParticipantsForGroupCallback {
    /**
     * Callback for the success case - be careful, this could be invoked in the UI thread
     *
     * @param chatGroupParticipants the list of ChatGroupParticipant objects
     */
    void onSuccess(List<ChatGroupParticipant> chatGroupParticipants);

    /**
     * Callback for the failure case - be careful, this could be invoked in the UI thread
     *
     * @param error the error
     */
    void onFail(MobileError error);
}
