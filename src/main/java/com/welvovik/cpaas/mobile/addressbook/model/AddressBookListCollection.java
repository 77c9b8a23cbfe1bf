/*
 * Holds a parsed set of address book lists: Gson fills addressBookList from the JSON "list" array
 * and resourceURL from the "resourceURL" string.
 */
package com.welvovik.cpaas.mobile.addressbook.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection that represents list of responses from
 * @see com.welvovik.cpaas.mobile.addressbook.requests.AddressBookListsRetriever
 * request.
 */

public class AddressBookListCollection {

    /**
     * Starts as an empty list, so a response without a "list" key leaves no entries rather than
     * null.
     */
    @SerializedName( "list" )
    @Expose
    public List<AddressBookList> addressBookList = new ArrayList<>(0) ;

    @SerializedName( "resourceURL" )
    @Expose
    public String resourceURL ;

}
