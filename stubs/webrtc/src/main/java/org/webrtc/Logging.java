// Stand-in for the WebRTC Android library's Logging, written for this SDK's tests (no media flows).
// Messages go to the Loggable injected through PeerConnectionFactory.initialize, if any; otherwise nowhere.
package org.webrtc;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static volatile Loggable loggable;
    private static volatile Severity minimumSeverity = Severity.LS_NONE;

    private Logging() {
    }

    static void injectLoggable(Loggable injected, Severity severity) {
        loggable = injected;
        minimumSeverity = severity == null ? Severity.LS_INFO : severity;
    }

    public static void d(String tag, String message) {
        Loggable target = loggable;
        if (target != null && Severity.LS_INFO.ordinal() >= minimumSeverity.ordinal()) {
            target.onLogMessage(message, Severity.LS_INFO, tag);
        }
    }
}
