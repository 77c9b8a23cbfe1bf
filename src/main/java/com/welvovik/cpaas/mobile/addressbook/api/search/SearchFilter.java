package com.welvovik.cpaas.mobile.addressbook.api.search;

/**
 * The query of a search: the field to search and the value to look for.
 *
 * @see Search
 */
public class SearchFilter {

    private final FieldType type;
    private final String value;

    /**
     * Neither argument is checked; a null type or value is stored as given.
     */
    public SearchFilter(FieldType type, String value) {
        this.type = type;
        this.value = value;
    }

    public FieldType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
