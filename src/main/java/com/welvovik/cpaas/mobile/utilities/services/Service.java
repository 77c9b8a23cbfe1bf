/*
 * Contract for a service that subscribes on a channel, unsubscribes and describes itself,
 * reporting outcomes through callbacks.
 */
package com.welvovik.cpaas.mobile.utilities.services;

public interface Service {
    public void subscribe (String channelId, ServiceSubscriptionCallback callback);
    public void unsubscribe(ServiceUnsubscriptionCallback callback);
    public ServiceInfo getServiceInfo();
}
