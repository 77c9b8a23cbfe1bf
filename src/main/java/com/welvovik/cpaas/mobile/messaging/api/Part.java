/*
 * Read-only view of one message part: type, text or attachment.
 */
package com.welvovik.cpaas.mobile.messaging.api;

public interface Part {

    public String getType();

    public String getText();

    public Attachment getFile();

}
