package com.welvovik.cpaas.mobile.addressbook.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Describes an address book list.
 */

public class AddressBookList {

    @Expose
    @SerializedName("listId")
    public String listId;

    @Expose
    @SerializedName("resourceURL")
    public String resourceURL;

    /**
     * Create address book list class with list id and URL.
     *
     * @param listId String
     * @param resourceURL String
     */
    public AddressBookList(String listId, String resourceURL) {
        this.listId = listId;
        this.resourceURL = resourceURL;
    }

    /**
     * Create AddressBookList with list id.
     * @param listId String
     */
    public AddressBookList(String listId) {
        // The resource URL stays null when a list is made from an id alone.
        this(listId, null);
    }

    public String getListId() {
        return listId;
    }

    /**
     * Return resource URL which is the link
     * to this address book list.
     *
     * @return resource URL
     */
    public String getResourceURL() {
        // May be null for lists built with the one-argument constructor.
        return resourceURL;
    }

}
