/*
 * Gson-mapped model of a notification that a call was accepted, carrying the answer, its links, an
 * id, a timestamp and a large-SDP flag, with the session id taken from the link.
 */
package com.welvovik.cpaas.mobile.call.model.notification;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.call.model.Answer;
import com.welvovik.cpaas.mobile.call.model.Link;

public class WrtcsAcceptanceNotification {

    @Expose
    private Answer answer;

    @Expose
    private Link[] link;

    @Expose
    private String id;

    @Expose
    private long dateTime;

    @Expose
    private boolean largeSDP;

    public Answer getAnswer() {
        return answer;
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

    public boolean hasLargeSDP() {
        return largeSDP;
    }

    /**
     * Returns null unless there is exactly one link; otherwise it returns the last path segment of
     * that link's href, so ".../sessions/s42" gives "s42". String.split drops trailing empty
     * pieces, so a trailing slash still yields the segment before it.
     */
    public String getSessionId() {
        if (link.length != 1) return null;
        String[] items = link[0].getHref().split("/");
        return items[items.length - 1];
    }
}
