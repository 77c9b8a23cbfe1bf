/*
 * Gson-mapped model of an incoming session invitation that carries the remote offer, the
 * originator's and target participant's addresses and names, a timestamp, a large-SDP flag and
 * TURN credentials. The session id is derived from the single link. Each field is filled only by
 * deserialization and read through getters; nothing in the class changes it afterwards.
 */
package com.welvovik.cpaas.mobile.call.model.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.call.model.Link;
import com.welvovik.cpaas.mobile.call.model.Offer;

public class WrtcsSessionInvitationNotification {

    @Expose
    private String id;

    @Expose
    private Link[] link;

    @Expose
    private Offer offer;

    @Expose
    private String originatorAddress;

    @Expose
    private String originatorName;

    @Expose
    private String tParticipantAddress;

    @Expose
    private String tParticipantName;

    @Expose
    private long dateTime;

    /**
     * The explicit serialized name fixes the JSON key to wrtcsTurnCredentials, whatever
     * field-naming policy the Gson instance uses.
     */
    @Expose
    @SerializedName("wrtcsTurnCredentials")
    private WrtcsTurnCredentialsResponse wrtcsTurnCredentials;

    @Expose
    private boolean largeSDP;

    public String getId() {
        return id;
    }

    public Link[] getLink() {
        return link;
    }

    public Offer getOffer() {
        return offer;
    }

    public String getOriginatorAddress() {
        return originatorAddress;
    }

    public String getOriginatorName() {
        return originatorName;
    }

    public String gettParticipantAddress() {
        return tParticipantAddress;
    }

    public String gettParticipantName() {
        return tParticipantName;
    }

    public long getDateTime() {
        return dateTime;
    }

    public boolean hasLargeSDP() {
        return largeSDP;
    }

    /**
     * Null unless exactly one link is present; otherwise the text after the last "/" of its href,
     * e.g. ".../sessions/inv3" gives "inv3".
     */
    public String getSessionId() {
        if (link.length != 1) return null;
        String[] items = link[0].getHref().split("/");
        return items[items.length - 1];
    }


    public WrtcsTurnCredentialsResponse getWrtcsTurnCredentials() {
        return wrtcsTurnCredentials;
    }

}
