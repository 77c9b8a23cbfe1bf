/*
 * Holds one page of address book search results: the contacts found and a cursor for the next
 * page. SearchUtility fills it and sets the cursor, and getNext reuses the same search and address
 * book to fetch the following page.
 */
package com.welvovik.cpaas.mobile.addressbook;

import com.welvovik.cpaas.mobile.addressbook.api.search.Search;
import com.welvovik.cpaas.mobile.addressbook.api.search.SearchCallback;
import com.welvovik.cpaas.mobile.addressbook.api.search.SearchResult;
import com.welvovik.cpaas.mobile.addressbook.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class CPaaSSearchResult implements SearchResult {

    private CPaaSAddressBook addressBook;
    private Search search;
    private List<Contact> contacts;
    /**
     * Page cursor from the server; zero or less means there is no further page.
     */
    private int nextId;

    public CPaaSSearchResult(Search search, CPaaSAddressBook addressBook) {
        contacts = new ArrayList<>();
        nextId = 0;
        this.search = search;
        this.addressBook = addressBook;
    }

    void setNextId(int nextId) {
        this.nextId = nextId;
    }

    public int getNextId() {
        return nextId;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    @Override
    public boolean hasNext() {
        return nextId > 0;
    }

    @Override
    public void getNext(SearchCallback callback) {
        // Without a further page the callback still succeeds, with an empty result whose cursor is
        // zero.
        if ( hasNext() ) {
            SearchUtility.search(search, nextId, addressBook, callback);
        } else {
            callback.onSuccess(new CPaaSSearchResult(search, addressBook));
        }
    }
}
