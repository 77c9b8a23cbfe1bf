package com.welvovik.cpaas.mobile.addressbook.api.search;

/**
 * This determines how search results are sorted alphabetically.  Default is ASCENDING.
 *
 * @see Search#order(SearchOrder)
 */
public enum SearchOrder {

    ASCENDING("asc"),
    DESCENDING("desc");

    private String order;

    /**
     * The string given here is what toString() returns, e.g. "asc" or "desc", not the constant
     * name.
     */
    private SearchOrder(String order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return this.order;
    }
}
