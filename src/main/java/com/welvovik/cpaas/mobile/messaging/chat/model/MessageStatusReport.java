/*
 * Carries a message status, either set by the constructor or parsed by Gson along with
 * per-participant reports under participantMessageStatusReport.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Message status.
 */
public class MessageStatusReport {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("participantMessageStatusReport")
    private List<ParticipantMessageStatusReport> participantMessageStatusReportList;

    /**
     * Constructor.
     *
     * @param status
     */
    public MessageStatusReport(String status) {
        // Sets only status; the participant report list stays null unless Gson fills it.
        this.status = status;
    }

    /**
     * getter
     * @return
     */
    public String getStatus() {
        return status;
    }

    public List<ParticipantMessageStatusReport> getParticipantMessageStatusReportList() {
        return participantMessageStatusReportList;
    }
}
