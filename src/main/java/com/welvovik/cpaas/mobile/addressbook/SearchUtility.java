/*
 * Runs one address book directory search as an asynchronous REST call and turns the reply into a
 * CPaaSSearchResult. The query map is built from the Search plus the requested page cursor, and
 * the result goes to the SearchCallback. CPaaSSearchResult calls back into this class to fetch
 * later pages.
 */
package com.welvovik.cpaas.mobile.addressbook;

import com.welvovik.cpaas.mobile.addressbook.api.search.Search;
import com.welvovik.cpaas.mobile.addressbook.api.search.SearchCallback;
import com.welvovik.cpaas.mobile.addressbook.model.DirectoryItem;
import com.welvovik.cpaas.mobile.addressbook.model.rest.AddressBookRestClient;
import com.welvovik.cpaas.mobile.addressbook.model.rest.SearchResponse;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.rest.RestManager;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SearchUtility {

    private static final String TAG = "SearchUtility";

    private SearchUtility() { }

    /**
     * The search filter, its type, sortBy and order must be non-null, since toString is called on
     * each. Example: limit 20 and next 0 give the filter entry, sortBy, order and max=20 with no
     * next key, which is a first-page request.
     */
    static void search(final Search search, int next, final CPaaSAddressBook addressBook, final SearchCallback callback) {

        AddressBookRestClient restClient = RestManager.getInstance().getRestClient(AddressBookRestClient.class);
        String directoryId = search.getDirectoryId();
        Map<String, String> searchFilters = new HashMap<>();

        // The filter type's string form becomes the query key and the filter value becomes its
        // value.
        searchFilters.put(search.getFilter().getType().toString(), search.getFilter().getValue());
        searchFilters.put("sortBy", search.getSortBy().toString());
        searchFilters.put("order", search.getOrder().toString());

        if (search.getLimit() > 0) {
            searchFilters.put("max", String.valueOf(search.getLimit()));
        }
        // Zero marks a first-page request, so no cursor is sent.
        if (next > 0) {
            searchFilters.put("next", String.valueOf(next));
        }

        Call<SearchResponse> call = restClient
                .searchDirectory(
                        addressBook.getUserInfo().getUserName(),
                        directoryId, searchFilters,
                        addressBook.getAuthToken());

        // Returns at once; the outcome reaches the callback later, through exactly one of the two
        // methods below.
        call.enqueue(new Callback<SearchResponse>() {

            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {

                // Retrofit gives a null body for unsuccessful HTTP responses, so those end in
                // onFail with ERROR_UNKNOWN.
                if (response.body() != null) {

                    LogManager.log(LogLevel.INFO, TAG, "onResponse: Search contacts succeeded");

                    SearchResponse searchResponse = response.body();
                    CPaaSSearchResult result = new CPaaSSearchResult(search, addressBook);

                    // Copying the server cursor lets hasNext and getNext on the result request the
                    // following page.
                    result.setNextId(searchResponse.getDirectoryItemList().getNext());
                    for (DirectoryItem item : searchResponse.getDirectoryItemList().getDirectoryItem()) {
                        result.getContacts().add(item.convert());
                    }

                    callback.onSuccess(result);
                } else {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for SearchCallback action"));
                    LogManager.log(LogLevel.ERROR, TAG, "onResponse: Search contacts error");
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {

                LogManager.log(LogLevel.INFO, TAG, "onResponse: Search contacts error) :: " + t.getMessage());
                callback.onFail(new MobileError(ErrorType.ERROR_VALIDITY, "Invalid search type !!"));
            }
        });
    }
}
