/*
 * Gson-mapped model of an offer notification with the offer, links, timestamp, id and large-SDP
 * flag; getSessionId reads the session id from the single link.
 */
package com.welvovik.cpaas.mobile.call.model.notification;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.call.model.Link;
import com.welvovik.cpaas.mobile.call.model.Offer;

public class WrtcsOfferNotification {

    @Expose
    private Offer offer;

    @Expose
    private Link[] link;

    @Expose
    private long dateTime;

    @Expose
    private String id;

    @Expose
    private boolean largeSDP;

    public Offer getOffer() {
        return offer;
    }

    public Link[] getLink() {
        return link;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getId() {
        return id;
    }

    public boolean hasLargeSDP() {
        return largeSDP;
    }

    /**
     * The session id is the last segment of the only link's href, so "p/q/s9" yields "s9"; if the
     * link array does not hold exactly one entry, the result is null.
     */
    public String getSessionId() {
        if (link.length != 1) return null;
        String[] items = link[0].getHref().split("/");
        return items[items.length - 1];
    }
}
