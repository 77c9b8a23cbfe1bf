/*
 * Callback receiving one batch of WebRTC statistics as an array of StatsReport.
 */
package com.welvovik.cpaas.mobile.core.webrtc;

import org.webrtc.StatsReport;

public interface WebRTCStatisticsHandler {
    void onReportReceived(StatsReport[] reports);
}
