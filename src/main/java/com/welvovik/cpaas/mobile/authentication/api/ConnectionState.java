package com.welvovik.cpaas.mobile.authentication.api;

/**
 * The Connection state for the SDK with the CPaaS Mobile Server
 */
public enum ConnectionState {

    /**
     * This state indicates that SDK is connected with the Mobile Exchange service.
     */
    CONNECTED ,

    /**
     * This state indicates that SDK is disconnected from the Mobile Exchange service.
     */
    DISCONNECTED
}
