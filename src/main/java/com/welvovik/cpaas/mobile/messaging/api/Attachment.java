package com.welvovik.cpaas.mobile.messaging.api;

/**
 * This class represents the attachment item
 */

public interface Attachment {

    /**
     * Getter for the attachment's name
     * @return The name
     */
    public String getName();

    /**
     * Getter for the attachment's size
     * @return The size
     */
    public long getSize();

    /**
     * Getter for the attachment's content-type
     * @return The content-type
     */
    public String getContentType();

    /**
     * Getter for the attachment's download link
     * @return The link
     */
    public String getLink();

    /**
     * Getter for the attachment's fileID
     * @return The fileID
     */
    public String getFileID();

    /**
     * Getter for the attachment's thumbnail's content-type
     * @return The thumbnail's content-type
     */
    public String getThumbnailContentType();

    /**
     * Getter for the attachment's thumbnail's download link
     * @return The thumbnail's download link
     */
    public String getThumbnailLink();
}
