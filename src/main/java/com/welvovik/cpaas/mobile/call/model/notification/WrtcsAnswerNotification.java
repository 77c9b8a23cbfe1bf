/*
 * Gson-mapped model of an answer notification holding the answer, links, timestamp, id and
 * large-SDP flag, with a helper that reads the session id from the one link.
 */
package com.welvovik.cpaas.mobile.call.model.notification;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.call.model.Answer;
import com.welvovik.cpaas.mobile.call.model.Link;

public class WrtcsAnswerNotification {

    @Expose
    private Answer answer;

    @Expose
    private Link[] link;

    @Expose
    private long dateTime;

    @Expose
    private String id;

    @Expose
    private boolean largeSDP;

    public Answer getAnswer() {
        return answer;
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
     * Yields null when the link count is anything but one; otherwise it splits the href on "/" and
     * keeps the last piece, e.g. "a/b/sess7" becomes "sess7".
     */
    public String getSessionId() {
        if (link.length != 1) return null;
        String[] items = link[0].getHref().split("/");
        return items[items.length - 1];
    }
}
