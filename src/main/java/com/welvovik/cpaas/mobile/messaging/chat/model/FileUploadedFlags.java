package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Flags of an uploaded file.
 */
public class FileUploadedFlags {

    /**
     * The JSON key is "flag"; this class has no getter for it.
     */
    @Expose
    List <String> flag;

}
