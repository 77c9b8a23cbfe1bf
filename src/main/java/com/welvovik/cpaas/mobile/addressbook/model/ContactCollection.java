package com.welvovik.cpaas.mobile.addressbook.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of an address book, as listed by the server.
 */
public class ContactCollection {

    /**
     * Starts as an empty list, so getContacts() gives an empty list, not null, when the JSON has
     * no "contact" key.
     */
    @SerializedName( "contact" )
    @Expose
    private List<Contact> contacts = new ArrayList<>(0);

    @SerializedName( "resourceURL" )
    @Expose
    private String resourceURL;

    public List<Contact> getContacts() {
        return contacts;
    }
}
