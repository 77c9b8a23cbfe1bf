/*
 * Pairs a service's type with whether it needs a push subscription; the constructor sets both, and
 * there are no setters.
 */
package com.welvovik.cpaas.mobile.utilities.services;

public class ServiceInfo{
    private ServiceType type;
    private boolean pushSubscriptionNeeded;

    public ServiceInfo(ServiceType serviceType, boolean subscribeToPush){
        this.type = serviceType;
        this.pushSubscriptionNeeded = subscribeToPush;
    }

    public ServiceType getType(){
        return this.type;
    }

    public boolean isPushSubscriptionNeeded() {
        return pushSubscriptionNeeded;
    }
}
