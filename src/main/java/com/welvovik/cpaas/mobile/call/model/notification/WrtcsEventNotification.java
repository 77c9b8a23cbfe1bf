/*
 * Gson-mapped model of a session event notification, with an event type string, links, id and
 * timestamp, and a session id read from the link.
 */
package com.welvovik.cpaas.mobile.call.model.notification;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.call.model.Link;

public class WrtcsEventNotification {

    @Expose
    private String eventType;

    @Expose
    private Link[] link;

    @Expose
    private String id;

    @Expose
    private long dateTime;

    public String getEventType() {
        return eventType;
    }

    public Link[] getLink() {
        return link;
    }

    public String getId() {
        return id;
    }

    public long getDateTime() {
        return dateTime;
    }

    /**
     * With exactly one link, returns the href's final "/"-separated segment, e.g. "x/y/z" gives
     * "z"; with zero or several links, returns null.
     */
    public String getSessionId() {
        if (link.length != 1) return null;
        String[] items = link[0].getHref().split("/");
        return items[items.length - 1];
    }
}
