package org.webrtc;

import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

/**
 * This class is a "Loggable" (a mediator) from the webRTC point of view.
 * Once the logging message is raised by the "Logging.java" class, the "MobileSDKLogger"
 * routes such log message to the main CMP logger:
 *    LogManager.logWebRTC(message);
 */
public class MobileSDKLogger implements Loggable {

    private static MobileSDKLogger instance;
    /**
     * Synchronized so that concurrent first calls still create exactly one shared instance.
     */
    synchronized public static MobileSDKLogger getInstance() {
        if(instance == null) {
            instance = new MobileSDKLogger();
        }
        return instance;
    }
    private MobileSDKLogger() {
    }

    @Override
    public void onLogMessage(String message, Logging.Severity severity, String tag) {
        // Severity and tag are dropped, so every message reaches the same WebRTC log regardless of
        // level.
        LogManager.logWebRTC(message);
    }

}
