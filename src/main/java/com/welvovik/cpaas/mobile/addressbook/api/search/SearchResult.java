package com.welvovik.cpaas.mobile.addressbook.api.search;

import com.welvovik.cpaas.mobile.addressbook.model.Contact;

import java.util.List;

/**
 * This interface provides the search result as a list of Contact objects and also provides next search
 * iterations.  Some large results require multiple calls to the AddressBook server.  A successful
 * search returns a potential list of Contacts.
 *
 * @see Contact
 */

public interface SearchResult {

    /**
     * Provide the current list of Contact objects.
     *
     * @return List<Contact>
     * @see Contact
     */
    List<Contact> getContacts();

    /**
     * Returns true or false if another iteration is necessary to continue the search.
     *
     * @return true or false
     */
    boolean hasNext();

    /**
     * This iterates through the list of Contact objects by making subsequent requests to the
     * AddressBook Service.  The notification is provided in the SearchCallback class.
     *
     * @param callback SearchCallback.
     *
     * @see SearchCallback
     */
    void getNext(SearchCallback callback);

}
