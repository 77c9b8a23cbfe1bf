package com.welvovik.cpaas.mobile.presence;

import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadDispatcher;

/**
 * PresenceThreadDispatcher is a thread manager, using which you can dispatch your tasks.
 */
public class PresenceThreadDispatcher extends ThreadDispatcher {
    /**
     * Made eagerly once when the class loads; getInstance always returns this same object.
     */
    private static final PresenceThreadDispatcher instance = new PresenceThreadDispatcher();

    /**
     * Instantiates a new PresenceThreadDispatcher.
     */
    PresenceThreadDispatcher() {
        super();
    }

    public static PresenceThreadDispatcher getInstance(){
        return instance;
    }
}
