package com.welvovik.cpaas.mobile.pushmanager.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * Interface to return the result of requests for subscription to the Notification Service
 *
 */
public interface PushSubscriptionCallback
{
    /**
     * Subscription to for push notifications from the Notification Service is successful.
     *
     * @param callbackUrl
     *      callback url that the push service uses to send notifications
     */
    public void onSuccess(String callbackUrl);
    /**
     * Subscription to for push notifications from the Notification Service is failed.
     *
     * @param error
     *            MobileError returns from the Notification Service
     */
    public void onFail(MobileError error);
}
