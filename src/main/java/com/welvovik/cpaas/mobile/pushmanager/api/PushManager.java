package com.welvovik.cpaas.mobile.pushmanager.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileException;

import java.util.Map;

/**
 * Interface to perform functions that is essential for Push Notification Management.
 *
 */
public interface PushManager {

    /**
     * Subscribes to receive push notifications from the Notification Service
     *
     * @param packageName
     *            required for subscription
     * @param deviceToken
     *            required for subscription
     * @param callback
     *            to return result of the subscription
     * @throws MobileException
     *             if input parameters are not valid
     */
    void subscribe(final String packageName, final String deviceToken, PushSubscriptionCallback callback) throws MobileException;

    /**
     * Unsubscribe from receiving push notifications from the Notification Service
     *
     * @param callback to return the result of the unSubscription
     */
    void unsubscribe(PushUnsubscriptionCallback callback) throws MobileException;

    /**
     * Refreshes device token subscribed to the Notification Service
     *
     * @param deviceToken
     *         required for subscription
     * @param callback
     *            to return result of the subscription
     */
    void refreshDeviceToken(String deviceToken, PushSubscriptionCallback callback);

    /**
     * Retrieve current push subscription status
     *
     * @param callback
     *            which back the current subscription status
     */
    void checkPushSubscription(PushSubscriptionCallback callback);

    /**
     * Inject and process an incoming push message.
     * A message received by push framework needs to be injected via this method to let
     * the SDK process it further for event delivery.
     *
     * @param msg
     *            message to be processed
     * @param callback
     *            to return the result of injecting
     */
    void injectPushMessage(Map<String, String> msg, PushInjectionCallback callback);
}
