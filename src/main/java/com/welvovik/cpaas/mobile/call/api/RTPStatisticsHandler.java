package com.welvovik.cpaas.mobile.call.api;

/**
 * Receiver for the asynchronous result of CallInterface.getRTPStatistics.
 */
public interface RTPStatisticsHandler {
    /**
     * This callback will be received with the STATS report which is received from WebRTC Engine and converted to Mobile SDK equivalent
     * @param statsReports report list for statistics
     */
    void onReportReceived(CallStatistic[] statsReports);
}
