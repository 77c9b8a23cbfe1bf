package com.welvovik.cpaas.mobile.utilities.services;

/**
 * The services an app can ask the SDK for. The service name is the one a push message carries in
 * its "type" field.
 */
public enum ServiceType {
    SMS("sms"),
    CHAT("chat"),
    CALL("call"),
    PRESENCE("presence"),
    ADDRESSBOOK("addressbook");

    /**
     * Lower-case wire name, e.g. ADDRESSBOOK is "addressbook"; use getServiceName(), not name(),
     * for it.
     */
    private final String serviceName;

    ServiceType(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
