/*
 * Groups an uploaded file's attributes and flags, read by Gson under the keys attributes and
 * flags, since no SerializedName overrides the field names.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;

/**
 * Uploaded file object.
 */
public class FileUploadedObject {

    @Expose
    private FileUploadedAttributes attributes;

    @Expose
    private FileUploadedFlags flags;

    /**
     * getter
     * @return
     */
    public FileUploadedAttributes getAttributes() {
        return attributes;
    }
}
