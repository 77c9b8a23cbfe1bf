package com.welvovik.cpaas.mobile.presence.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

import java.util.List;

/**
 * FetchAllPresenceListsCallback
 */
public interface FetchAllPresenceListsCallback {

    /**
     * The presence lists are retrieved for user
     * @param presenceLists The presence list
     */
    void onSuccess(List<PresenceList> presenceLists);

    /**
     * Invoked when an error occurred
     * @param exp The exp
     */
    void onFail(MobileError exp);
}
