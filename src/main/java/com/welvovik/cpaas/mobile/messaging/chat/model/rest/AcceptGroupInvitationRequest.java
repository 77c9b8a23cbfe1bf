/*
 * Request body for accepting a group invitation: the constructor wraps the given status string in
 * a ParticipantSessionStatus, which Gson writes under the "participantSessionStatus" key.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.ParticipantSessionStatus;

public class AcceptGroupInvitationRequest {

    @SerializedName("participantSessionStatus")
    @Expose
    private ParticipantSessionStatus participantSessionStatus;

    /**
     * The status string is passed through unchanged, and no check is made on its value here.
     */
    public AcceptGroupInvitationRequest(String status) {
        this.participantSessionStatus = new ParticipantSessionStatus(status);
    }

    public ParticipantSessionStatus getParticipantSessionStatus() {
        return participantSessionStatus;
    }
}
