/*
 * Process-wide push dispatcher. The static block creates the only instance at class load, and the
 * private constructor blocks any other.
 */
package com.welvovik.cpaas.mobile.pushmanager;

import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadDispatcher;

public class PushThreadDispatcher extends ThreadDispatcher {

    private static final PushThreadDispatcher instance;

    static {
        instance = new PushThreadDispatcher();
    }

    private PushThreadDispatcher(){}

    /**
     * CPaaSPushManager takes this instance to run injected push messages.
     */
    public static PushThreadDispatcher getInstance() {
        return instance;
    }
}
