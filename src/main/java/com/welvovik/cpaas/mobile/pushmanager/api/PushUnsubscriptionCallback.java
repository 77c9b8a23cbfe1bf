package com.welvovik.cpaas.mobile.pushmanager.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * Interface to return the result of UnSubscribing from the Notification Service
 *
 */
public interface PushUnsubscriptionCallback {
    /**
     * Unsubscription from push notifications from the Notification Service is successful.
     */
    void onSuccess();

    /**
     * UnSubscription from push notifications from the Notification Service is failed.
     *
     * @param error
     *            MobileError returns from the Notification Service
     */
    void onFail(MobileError error);
}
