/*
 * Wraps a single status string that Gson reads or writes under the key status, so a value s
 * becomes {"status":"s"}.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Participant session status object.
 */
public class ParticipantSessionStatus {

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * Constructor.
     *
     * @param status
     */
    public ParticipantSessionStatus(String status){
        this.status = status;
    }

    /**
     * Getter
     * @return
     */
    public String getStatus() {
        return status;
    }
}
