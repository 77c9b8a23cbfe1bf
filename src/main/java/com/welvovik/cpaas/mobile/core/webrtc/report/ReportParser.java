/*
 * Turns each WebRTC StatsReport into one TRACE log line of its type, id and name=value pairs,
 * through a static method that keeps no state.
 */
package com.welvovik.cpaas.mobile.core.webrtc.report;

import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import org.webrtc.StatsReport;

/**
 * Writes the last statistics reports of a call to the log when the call is disposed.
 */
public class ReportParser {

    private static final String TAG = "WebRTC.ReportParser";

    private ReportParser() {
    }

    public static void parse(StatsReport[] reports) {
        // A null array logs nothing, and an empty one leaves the loop at once.
        if (reports == null) {
            return;
        }
        for (StatsReport report : reports) {
            // For example, type "ssrc", id "a1" and one value bytesSent=10 give the line "ssrc a1:
            // bytesSent=10".
            StringBuilder line = new StringBuilder(report.type).append(" ").append(report.id).append(":");
            for (StatsReport.Value value : report.values) {
                line.append(" ").append(value.name).append("=").append(value.value);
            }
            LogManager.log(LogLevel.TRACE, TAG, line.toString());
        }
    }
}
