package com.welvovik.cpaas.mobile.addressbook.api.search;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * The callback class for the result of the Search() call.  onSuccess() provides the search results.
 * onFail() provides the reason for failure.
 *
 * @see MobileError
 */
public interface SearchCallback {

    /**
     * This method is called when a search request is successful.
     *
     * @param result SearchResult.
     */
    void onSuccess(SearchResult result);

    /**
     * This method is called when the search feature failed.
     *
     * @param error MobileError.
     *
     * @see MobileError
     */
    void onFail(MobileError error);

}
