/*
 * Pairs one participant address with that participant's message status, read by Gson from the keys
 * address and status. With no constructor or setters, both stay null unless parsed.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParticipantMessageStatusReport {

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * getter
     * @return Return address parameter.
     */
    public String getAddress() {
        return address;
    }

    /**
     * getter
     * @return Return status parameter.
     */
    public String getStatus() {
        return status;
    }
}
