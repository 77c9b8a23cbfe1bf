package com.welvovik.cpaas.mobile.messaging.chat.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

import java.util.List;

/**
 * Receives the result of fetching all chat groups. Success carries the whole list at once, and
 * either method may run on the UI thread.
 */
public interface FetchGroupsCallback {
    /**
     * Callback for the success case - be careful, this could be invoked in the UI thread
     *
     * @param chatGroups the list of ChatGroup objects
     */
    void onSuccess(List<ChatGroup> chatGroups);

    /**
     * Callback for the failure case - be careful, this could be invoked in the UI thread
     *
     * @param error the error
     */
    void onFail(MobileError error);
}
