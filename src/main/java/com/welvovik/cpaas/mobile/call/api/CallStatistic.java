/*
 * Wraps a WebRTC StatsReport as the SDK's statistic type, passing every field unchanged to
 * StatsReport.
 */
package com.welvovik.cpaas.mobile.call.api;

import org.webrtc.StatsReport;

public class CallStatistic extends StatsReport {
    public CallStatistic(String id, String type, double timestamp, Value[] values) {
        super(id, type, timestamp, values);
    }

}
