/*
 * Gson model of a link's rel and href. Subclasses and Gson can use the empty constructor; code
 * that builds links uses the two-argument one.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A link of a notification or resource: {"rel": ..., "href": ...}.
 */
public class Link {

    @Expose
    @SerializedName("rel")
    private String rel;

    @Expose
    @SerializedName("href")
    private String href;

    public Link() {
    }

    /**
     * Note the argument order: href comes first, then rel.
     */
    public Link(String href, String rel) {
        this.href = href;
        this.rel = rel;
    }

    public String getHref() {
        return href;
    }
}
