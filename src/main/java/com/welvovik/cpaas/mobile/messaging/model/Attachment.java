/*
 * Holds one message attachment as a value that Gson maps to and from JSON, reading and writing
 * only the fields marked @Expose and using the keys given in @SerializedName. The "x-id" key fills
 * a single id field, which both getId and getFileID return. Thumbnail data sits in a nested
 * AttachmentThumbnail object, and the two thumbnail getters reach into it with a null check.
 */
package com.welvovik.cpaas.mobile.messaging.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attachment implements com.welvovik.cpaas.mobile.messaging.api.Attachment {

    @Expose
    @SerializedName("contentType")
    private String contentType;

    @Expose
    @SerializedName("size")
    private long size;

    @Expose
    @SerializedName("link")
    private String link;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The JSON key "x-id" is stored here and is the only source for both getId and getFileID.
     */
    @Expose
    @SerializedName("x-id")
    private String id;

    @Expose
    @SerializedName("thumbnail")
    private AttachmentThumbnail thumbnail;

    /**
     * Leaves size at 0 and contentType, link and thumbnail null, so the thumbnail getters below
     * return null on an instance built this way.
     */
    public Attachment(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Leaves thumbnail null, so getThumbnailContentType and getThumbnailLink return null unless
     * Gson later fills it.
     */
    public Attachment(String name, long size, String contentType, String link, String fileID) {
        this.name = name;
        this.size = size;
        this.contentType = contentType;
        this.link = link;
        this.id = fileID;
    }

    public Attachment(String name, long size, String contentType, String link, String fileID,
                      String thumbnailContentType, String thumbnailLink) {
        // Runs the five-argument constructor first, then always creates a thumbnail object, even
        // when both thumbnail arguments are null.
        this(name, size, contentType, link, fileID);
        this.thumbnail = new AttachmentThumbnail(thumbnailContentType, thumbnailLink);
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public AttachmentThumbnail getThumbnail() {
        return thumbnail;
    }

    /**
     * Returns the same field as getId, so the two values cannot differ.
     */
    @Override
    public String getFileID() {
        return id;
    }

    /**
     * Returns null when no thumbnail was set or deserialized.
     */
    @Override
    public String getThumbnailContentType() {
        return thumbnail == null ? null : thumbnail.getContentType();
    }

    /**
     * Uses the same null guard as getThumbnailContentType, so an attachment without a thumbnail
     * gives null rather than throwing.
     */
    @Override
    public String getThumbnailLink() {
        return thumbnail == null ? null : thumbnail.getLink();
    }

}
