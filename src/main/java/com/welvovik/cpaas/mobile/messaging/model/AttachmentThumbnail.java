/*
 * Gson model of an attachment's thumbnail: its content type and its link, both set by the
 * constructor and read through getters.
 */
package com.welvovik.cpaas.mobile.messaging.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The thumbnail of an attachment.
 */
public class AttachmentThumbnail {

    @Expose
    @SerializedName("contentType")
    private String contentType;

    @Expose
    @SerializedName("link")
    private String link;

    public AttachmentThumbnail(String contentType, String link) {
        this.contentType = contentType;
        this.link = link;
    }

    public String getContentType() {
        return contentType;
    }

    public String getLink() {
        return link;
    }
}
