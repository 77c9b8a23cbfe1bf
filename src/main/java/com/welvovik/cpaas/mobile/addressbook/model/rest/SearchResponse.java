/*
 * Gson target for the directory search response.
 */
package com.welvovik.cpaas.mobile.addressbook.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.addressbook.model.DirectoryItemList;

public class SearchResponse {

    @SerializedName("directoryItemList")
    @Expose
    private DirectoryItemList directoryItemList;

    /**
     * No setter exists: Gson fills the private field by reflection, leaving it null if the key is
     * absent.
     */
    public DirectoryItemList getDirectoryItemList() {
        return this.directoryItemList;
    }

}
