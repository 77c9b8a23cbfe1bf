// Stand-in for the WebRTC Android library's Loggable, written for this SDK's tests (no media flows).
package org.webrtc;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
