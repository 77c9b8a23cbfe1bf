/*
 * Declares the address book operations: contacts, their attributes, address book lists and
 * directory search. Each call returns nothing. Its outcome arrives through a callback type of its
 * own that has onSuccess and onFail.
 */
package com.welvovik.cpaas.mobile.addressbook.api;

import com.welvovik.cpaas.mobile.addressbook.api.search.Search;
import com.welvovik.cpaas.mobile.addressbook.api.search.SearchCallback;
import com.welvovik.cpaas.mobile.addressbook.model.AddressBookList;
import com.welvovik.cpaas.mobile.addressbook.model.Attribute;
import com.welvovik.cpaas.mobile.addressbook.model.AttributeName;
import com.welvovik.cpaas.mobile.addressbook.model.Contact;

public interface AddressBookService {
    /**
     * Contact calls identify the contact by id, except add and update, which take the Contact
     * object.
     */
    void retrieveContactList(String addressBookId, RetrieveContactsCallback callback);
    void addContact(Contact contact, String addressBookId, AddContactCallback callback);
    void getContact(String addressBookId, String contactId, GetContactCallback callback);
    void updateContact(Contact contact, String addressBookId, UpdateContactCallback callback);
    void deleteContact(String addressBookId, String contactId, DeleteContactCallback callback);

    /**
     * Attribute calls need both the address book id and the contact id.
     */
    void updateAttribute(Attribute attribute, String addressBookId, String contactId, UpdateAttributeCallback callback);
    void removeAttribute(AttributeName attributeName, String addressBookId, String contactId, RemoveAttributeCallback callback);

    void retrieveAddressBookLists(String addressBookId, RetrieveAddressBookListsCallback callback);
    void addAddressBookList(AddressBookList addressBookList, String addressBookId, AddAddressBookListCallback callback);
    void getAddressBookList(String addressBookId, String addressBookListId, GetAddressBookListCallback callback);
    void updateAddressBookList(AddressBookList addressBookList, String addressBookId, String addressBookListId, UpdateAddressBookListCallback callback);
    void deleteAddressBookList(String addressBookId, String addressBookListId, DeleteAddressBookListCallback callback);

    /**
     * Search takes no address book id; the Search object carries a directory id instead.
     */
    void search(Search search, SearchCallback callback);
}
