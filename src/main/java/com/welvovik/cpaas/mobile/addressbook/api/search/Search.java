package com.welvovik.cpaas.mobile.addressbook.api.search;

/**
 * This class is a model that is used by the search API during a search.  The fields that are specified here
 * are used as filters during the search.  Call the constructor, Search( SearchFilter ), followed by the
 * optional builder methods to provide detailed create a search request.
 *<p>
 * @see SearchFilter
 * @see SearchOrder
 */

public class Search {

    private SearchFilter filter;    //This is the search query and is required for the constructor.
    private FieldType sortBy;
    /**
     * Searches go to the directory named "default" unless directoryId() replaces it.
     */
    private String directoryId = "default";

    private SearchOrder order = SearchOrder.ASCENDING;
    /**
     * Zero is only the unset value here; this class never checks the value, so any int passes
     * through to whoever builds the request.
     */
    private int limit = 0;

    /**
     * Constructor for the Search class.
     *
     * @param filter SearchFilter. Required. Provide the query (FieldType) and value (String)
     * for the search.
     *
     * @see SearchFilter
     * @see FieldType
     */
    public Search(SearchFilter filter) {
        // A null filter throws NullPointerException on the next line, because the sort field is
        // read from it at once.
        this.filter = filter;
        // Taken once at construction; sortBy() overrides it, and no later filter change exists to
        // update it.
        this.sortBy = filter.getType();  //Sort by the filter's field type unless set otherwise.
    }

    /**
     * Set which directory to search for the contacts.  By default this is set to "default",
     * and is optional
     *
     * @param directoryId String. Optional
     * @return Builder method.
     */
    public Search directoryId( String directoryId ) {
        // Not checked, so null or empty replaces the "default" value as given.
        this.directoryId = directoryId;
        return this;
    }

    /**
     * By name the builder method, the search results can be sorted by attribute.  This has a
     * default of FieldType on the SearchFilter.
     *
     * @param sortBy FieldType. Optional.
     * @return Builder class to continue build the search request.
     *
     * @see FieldType
     * @see SearchOrder
     */
    public Search sortBy(FieldType sortBy) {
        // A null value replaces the filter's field type as the sort field; nothing restores the
        // default.
        this.sortBy = sortBy;
        return this;
    }

    /**
     * This determines how search results are sorted alphabetically.  Default is ASCENDING.
     * Optional.
     *
     * @param order SearchOrder. Optional
     * @return Builder class to continue building the search request.
     */
    public Search order(SearchOrder order) {
        this.order = order;
        return this;
    }

    /**
     * This limits the number of results in a search to the specific parameter.  Optional.
     * The default is 0.
     *
     * @param limit int
     * @return Builder class to continue building the search request.
     */
    public Search limit(int limit) {
        this.limit = limit;
        return this;
    }

    public SearchFilter getFilter() {
        return filter;
    }

    public FieldType getSortBy() {
        return sortBy;
    }

    public SearchOrder getOrder() {
        return order;
    }

    public int getLimit() {
        return limit;
    }

    public String getDirectoryId() {
        return this.directoryId;
    }
}
