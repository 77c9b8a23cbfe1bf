package com.welvovik.cpaas.mobile.addressbook.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * List of directory items.
 * @see DirectoryItem
 * @see com.welvovik.cpaas.mobile.addressbook.requests.CompanyDirectoryList
 */

public class DirectoryItemList {

    /**
     * Offset for the next page, read by Gson from the key "next". It is 0 when the key is absent.
     */
    @Expose
    private int next;

    @Expose
    private List<DirectoryItem> directoryItem;

    @Expose
    private String resourceURL;

    @Expose
    private String searchCriteria;

    @Expose
    private int count;

    /**
     * Get next offset of response.
     *
     * @return next
     */
    public int getNext() {
        return next;
    }

    /**
     * List of items.
     *
     * @return List<DirectoryItem>
     */
    public List<DirectoryItem> getDirectoryItem() {
        // This can be null when the response has no "directoryItem" key.
        return directoryItem;
    }

    /**
     * List's item count.
     *
     * @return int
     */
    public int getCount() {
        // This is the count reported by the response, not computed from the list, so it may differ
        // from getDirectoryItem().size().
        return count;
    }

}
