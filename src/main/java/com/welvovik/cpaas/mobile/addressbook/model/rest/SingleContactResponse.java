package com.welvovik.cpaas.mobile.addressbook.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.addressbook.model.Contact;

/**
 * The single contact the server answers under the "contact" key.
 */
public class SingleContactResponse {
    @SerializedName("contact")
    @Expose
    private Contact contact;

    /**
     * Null when the response has no "contact" key.
     */
    public Contact getContact() {
        return contact;
    }
}
