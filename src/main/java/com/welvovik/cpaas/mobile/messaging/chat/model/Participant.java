/*
 * Represents one group chat member and implements ChatGroupParticipant. Address, resource URL and
 * status are both read and written by Gson. The admin and own flags are read from JSON but skipped
 * on output, because their Expose sets serialize to false.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatGroupParticipant;

public class Participant implements ChatGroupParticipant {

    @Expose
    @SerializedName("address")
    private String address;

    @Expose(serialize = false)
    @SerializedName("x-isAdmin")
    private boolean isAdmin;

    @Expose(serialize = false)
    @SerializedName("yourOwn")
    private boolean yourOwn;

    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * The isAdmin given here is kept in memory but is not included when Gson serializes with
     * Expose filtering.
     */
    public Participant(String address, boolean isAdmin){
        this.address = address;
        this.isAdmin = isAdmin;
    }

    /**
     * getter
     * @return Return address parameter.
     */
    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public boolean isAdmin(){
        return isAdmin;
    }

    @Override
    public boolean getYourOwn() {
        return yourOwn;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getId() {
        // Returns the last slash-separated segment of resourceURL, so "p/abc" gives "abc".
        // resourceURL must already have been parsed.
        String[] parts = resourceURL.split("/");
        return parts[parts.length - 1];
    }
}
