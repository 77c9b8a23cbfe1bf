/*
 * Response body for an upload; with no @SerializedName, its JSON key comes from Gson's naming
 * policy applied to "object".
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.messaging.chat.model.FileUploadedObject;

public class FileUploadResponse {

    @Expose
    private FileUploadedObject object;

    public FileUploadedObject getObject() {
        return object;
    }
}
