/*
 * Turns address book operations on contacts, contact attributes and address book lists into
 * asynchronous REST calls. Each of these operations gets AddressBookRestClient from the shared
 * RestManager and builds a Retrofit call whose path carries the user name from userInfo and whose
 * authorization value is the bearer string from getAuthToken. It enqueues the call and returns at
 * once. A 2xx status with a body (or a bare 2xx for deletes) goes to the callback's onSuccess, and
 * anything else goes to onFail with ERROR_UNKNOWN. Contact writes first pass through
 * getRequestContact, which may attach a membership link. Search is handed to SearchUtility, and
 * subscribe and unsubscribe report success without sending anything.
 */
package com.welvovik.cpaas.mobile.addressbook;

import android.text.TextUtils;

import com.welvovik.cpaas.mobile.addressbook.api.AddAddressBookListCallback;
import com.welvovik.cpaas.mobile.addressbook.api.AddContactCallback;
import com.welvovik.cpaas.mobile.addressbook.api.AddressBookService;
import com.welvovik.cpaas.mobile.addressbook.api.DeleteAddressBookListCallback;
import com.welvovik.cpaas.mobile.addressbook.api.DeleteContactCallback;
import com.welvovik.cpaas.mobile.addressbook.api.GetAddressBookListCallback;
import com.welvovik.cpaas.mobile.addressbook.api.GetContactCallback;
import com.welvovik.cpaas.mobile.addressbook.api.RemoveAttributeCallback;
import com.welvovik.cpaas.mobile.addressbook.api.RetrieveAddressBookListsCallback;
import com.welvovik.cpaas.mobile.addressbook.api.RetrieveContactsCallback;
import com.welvovik.cpaas.mobile.addressbook.api.UpdateAddressBookListCallback;
import com.welvovik.cpaas.mobile.addressbook.api.UpdateAttributeCallback;
import com.welvovik.cpaas.mobile.addressbook.api.UpdateContactCallback;
import com.welvovik.cpaas.mobile.addressbook.api.search.Search;
import com.welvovik.cpaas.mobile.addressbook.api.search.SearchCallback;
import com.welvovik.cpaas.mobile.addressbook.model.AddressBookList;
import com.welvovik.cpaas.mobile.addressbook.model.Attribute;
import com.welvovik.cpaas.mobile.addressbook.model.AttributeName;
import com.welvovik.cpaas.mobile.addressbook.model.Contact;
import com.welvovik.cpaas.mobile.addressbook.model.Link;
import com.welvovik.cpaas.mobile.addressbook.model.rest.AddressBookRestClient;
import com.welvovik.cpaas.mobile.addressbook.model.rest.MultipleAddressBookListsResponse;
import com.welvovik.cpaas.mobile.addressbook.model.rest.MultipleContactsResponse;
import com.welvovik.cpaas.mobile.addressbook.model.rest.SingleAddressBookListRequest;
import com.welvovik.cpaas.mobile.addressbook.model.rest.SingleAddressBookListResponse;
import com.welvovik.cpaas.mobile.addressbook.model.rest.SingleContactAttributeRequest;
import com.welvovik.cpaas.mobile.addressbook.model.rest.SingleContactAttributeResponse;
import com.welvovik.cpaas.mobile.addressbook.model.rest.SingleContactRequest;
import com.welvovik.cpaas.mobile.addressbook.model.rest.SingleContactResponse;
import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.rest.RestManager;
import com.welvovik.cpaas.mobile.utilities.services.Service;
import com.welvovik.cpaas.mobile.utilities.services.ServiceInfo;
import com.welvovik.cpaas.mobile.utilities.services.ServiceSubscriptionCallback;
import com.welvovik.cpaas.mobile.utilities.services.ServiceUnsubscriptionCallback;

import java.io.IOException;
import java.util.Collections;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CPaaSAddressBook implements AddressBookService, Service {
    /**
     * Log tag passed to every LogManager call in this class.
     */
    private static final String TAG = "CPaaSAddressBook";

    /**
     * Source of the user name used as a path segment in every request and of the access token used
     * by getAuthToken; both are read each time a request is built, so a request uses whatever
     * UserInfo returns at that moment.
     */
    private final UserInfo userInfo;

    /**
     * Assigned only in the constructor within this class and exposed through getServiceInfo.
     */
    private ServiceInfo serviceInfo;

    /**
     * Only stores the two references; no request is made and nothing is validated here.
     */
    public CPaaSAddressBook(UserInfo userInfo, ServiceInfo serviceInfo) {
        this.userInfo = userInfo;
        this.serviceInfo = serviceInfo;
    }

    /**
     * Returns before the request completes; the contact list arrives later through the callback,
     * which may be null, in which case the outcome is only logged.
     */
    @Override
    public void retrieveContactList(final String addressbookId, final RetrieveContactsCallback callback) {
        // The client is asked from RestManager on every call; this class keeps no client of its
        // own.
        final AddressBookRestClient addressBookRestClient = RestManager.getInstance().getRestClient(AddressBookRestClient.class);
        Call<MultipleContactsResponse> request = addressBookRestClient.retrieveContacts(userInfo.getUserName(), addressbookId, getAuthToken());
        request.enqueue(new retrofit2.Callback<MultipleContactsResponse>() {
            @Override
            public void onResponse(Call<MultipleContactsResponse> call, Response<MultipleContactsResponse> response) {
                // Integer division groups status codes by hundreds: 200/100 and 204/100 are both
                // 2, while 302/100 is 3 and 404/100 is 4. A 2xx with a missing body is also
                // treated as a failure here, because the success path dereferences the body.
                if(response.code()/100 != 2 || response.body() == null) {
                    // Service error
                    if(callback != null){
                        // The message is the server's error body text, or "Unknown error" when
                        // there is none or it cannot be read.
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, getStringFromResponseBody(response.errorBody())));
                    }
                    LogManager.log(LogLevel.ERROR, TAG, "onResponse: retrieveContactList error " + getStringFromResponseBody(response.errorBody()));

                } else {
                    // success
                    if(callback!=null){
                        // The contacts sit two levels down in the response, inside its contact
                        // collection.
                        callback.onSuccess(response.body().getContactCollection().getContacts());
                    }
                    LogManager.log(LogLevel.TRACE, TAG, "onResponse: retrieveContactList Success" + addressbookId);
                }
            }

            @Override
            public void onFailure(Call<MultipleContactsResponse> call, Throwable t) {
                // Network or unexpected error occurred when sending request

                LogManager.log(LogLevel.ERROR, TAG, "onResponse: retrieveContactList error " + t.getMessage());
                // The failure is logged before this check, so it is recorded even when nobody is
                // listening.
                if(callback == null){
                    return;
                }
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    /**
     * The contact is passed through getRequestContact before it is serialised, so the caller's
     * object may have its links replaced as a side effect.
     */
    @Override
    public void addContact(final Contact contact, final String addressbookId,final AddContactCallback callback) {
        AddressBookRestClient addressBookRestClient = RestManager.getInstance().getRestClient(AddressBookRestClient.class);

        Call<SingleContactResponse> request = addressBookRestClient.addContact(userInfo.getUserName(), addressbookId, getAuthToken(), new SingleContactRequest(getRequestContact(contact, addressbookId)));
        request.enqueue(new retrofit2.Callback<SingleContactResponse>() {
            @Override
            public void onResponse(Call<SingleContactResponse> call, Response<SingleContactResponse> response) {
                // Same success rule as retrieveContactList: a 2xx status and a non-null body are
                // both required.
                if(response.code()/100 != 2 || response.body() == null){
                    // The error text is read once into a local and reused for both the log and the
                    // callback.
                    String error = getStringFromResponseBody(response.errorBody());
                    LogManager.log(LogLevel.ERROR, TAG, "onResponse: Add contact error " + error);
                    // Service error
                    if(callback != null){
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, error));
                    }
                } else {
                    // success
                    LogManager.log(LogLevel.TRACE, TAG, "onResponse: addContact Success " + contact.getContactId());
                    if(callback != null){
                        // The callback receives the contact parsed from the response body, not the
                        // object that was sent.
                        callback.onSuccess(response.body().getContact());
                    }
                }
            }

            @Override
            public void onFailure(Call<SingleContactResponse> call, Throwable t) {
                // Network or unexpected error occurred when sending request
                LogManager.log(LogLevel.ERROR, TAG, "onResponse: Add contact error" + t.getMessage());
                if(callback != null){
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
                }
            }
        });
    }

    /**
     * The contact id for the request path comes from the contact itself, while the body carries
     * the same contact after getRequestContact has run.
     */
    @Override
    public void updateContact(final Contact contact, final String addressbookId, final UpdateContactCallback callback) {
        AddressBookRestClient addressBookRestClient = RestManager.getInstance().getRestClient(AddressBookRestClient.class);

        Call<SingleContactResponse> request = addressBookRestClient.modifyContact(userInfo.getUserName(), addressbookId, contact.getContactId(), getAuthToken(), new SingleContactRequest(getRequestContact(contact, addressbookId)));
        request.enqueue(new retrofit2.Callback<SingleContactResponse>() {
            @Override
            public void onResponse(Call<SingleContactResponse> call, Response<SingleContactResponse> response) {
                if(response.code()/100 != 2 || response.body() == null){
                    // Service error
                    String error = getStringFromResponseBody(response.errorBody());
                    LogManager.log(LogLevel.ERROR, TAG, "onResponse: updateContact error " + error);
                    if(callback != null){
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, error));
                    }
                } else {
                    // success
                    LogManager.log(LogLevel.TRACE, TAG, "onResponse: updateContact Success " + contact.getContactId());
                    if(callback != null){
                        callback.onSuccess(response.body().getContact());
                    }
                }
            }

            @Override
            public void onFailure(Call<SingleContactResponse> call, Throwable t) {
                // Network or unexpected error occurred when sending request
                LogManager.log(LogLevel.ERROR, TAG, "onResponse: getContact error " + t.getMessage());
                if(callback != null){
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
                }
            }
        });
    }

    /**
     * Adds a single "Member" link pointing at the contact's first list, and only when that first
     * list id is neither null nor empty; otherwise the contact's links are left as they were.
     */
    private Contact getRequestContact(Contact contact, String addressBookId){
        // The size check comes first so that get(0) is never called on an empty list;
        // TextUtils.isEmpty then rejects both a null and an empty first id.
        if(contact.getAddressBookListIds().size() != 0 && !TextUtils.isEmpty(contact.getAddressBookListIds().get(0))){
            // Any existing links are replaced, and the new list comes from
            // Collections.singletonList, which is immutable, so later code cannot add to it. List
            // ids after the first are ignored.
            contact.links = Collections.singletonList(
                    new Link(getAddressBookListHrefUrl(contact, addressBookId,contact.getAddressBookListIds().get(0)), "Member"));
        }
        // Returns the same instance it was given, not a copy.
        return contact;
    }

    /**
     * With user name "user1", address book "book1", list "list1" and contact "c1", the result is
     * /cpaas/addressbook/v1/user1/book1/lists/list1/members/c1.
     */
    private String getAddressBookListHrefUrl(Contact contact, String addressBookId, String firstAddressbookListId) {
        return "/cpaas/addressbook/v1/" + getUserInfo().getUserName() + "/" + addressBookId + "/lists/" +
                firstAddressbookListId + "/members/" + contact.getContactId();
    }

    /**
     * Fetches one contact by id and hands the parsed contact to the callback; a null callback
     * means the result is only logged.
     */
    @Override
    public void getContact(final String addressbookId, final String contactId, final GetContactCallback callback) {
        AddressBookRestClient addressBookRestClient = RestManager.getInstance().getRestClient(AddressBookRestClient.class);

        Call<SingleContactResponse> request = addressBookRestClient.retrieveContact(userInfo.getUserName(), addressbookId, contactId, getAuthToken());
        request.enqueue(new retrofit2.Callback<SingleContactResponse>() {
            @Override
            public void onResponse(Call<SingleContactResponse> call, Response<SingleContactResponse> response) {
                if(response.code()/100 != 2 || response.body() == null){
                    // Only the contact id is logged on this path; the server's error text goes to
                    // the callback.
                    LogManager.log(LogLevel.ERROR, TAG, "onResponse: getContact error " + contactId);
                    // Service error
                    if(callback != null){
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, getStringFromResponseBody(response.errorBody())));
                    }
                } else {
                    // success
                    LogManager.log(LogLevel.TRACE, TAG, "onResponse: getContact Success " + contactId);
                    if(callback != null){
                        callback.onSuccess(response.body().getContact());
                    }
                }
            }

            @Override
            public void onFailure(Call<SingleContactResponse> call, Throwable t) {
                // Network or unexpected error occurred when sending request
                LogManager.log(LogLevel.ERROR, TAG, "onResponse: getContact error " + t.getMessage());
                if(callback != null){
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
                }
            }
        });
    }

    /**
     * The response type is a raw ResponseBody, and success depends only on the status. A 204 with
     * no content therefore still calls onSuccess.
     */
    @Override
    public void deleteContact(final String addressbookId, final String contactId, final DeleteContactCallback callback) {
        final AddressBookRestClient addressBookRestClient = RestManager.getInstance().getRestClient(AddressBookRestClient.class);

        Call<ResponseBody> request = addressBookRestClient.deleteContact(userInfo.getUserName(), addressbookId, contactId, getAuthToken());
        request.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any status outside 200–299 fails, for example 404/100 = 4.
                if(response.code()/100 != 2){
                    // service error
                    if(callback != null){
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, getStringFromResponseBody(response.errorBody())));
                    }
                    LogManager.log(LogLevel.ERROR, TAG, "onResponse: deleteContact error");

                } else {
                    // success
                    LogManager.log(LogLevel.TRACE, TAG, "onResponse: deleteContact Success " + contactId);

                    if(callback != null){
                        callback.onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures here are logged at TRACE, not ERROR.
                LogManager.log(LogLevel.TRACE, TAG, "onResponse: deleteContact failure " + t.getMessage());
                if(callback != null){
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
                }
            }
        });
    }

    /**
     * The attribute's name is used as the path segment that selects the attribute, and the whole
     * attribute is sent as the request body.
     */
    @Override
    public void updateAttribute(final Attribute attribute, final String addressbookId, final String contactId, final UpdateAttributeCallback callback) {
        AddressBookRestClient addressBookRestClient = RestManager.getInstance().getRestClient(AddressBookRestClient.class);
        Call<SingleContactAttributeResponse> request = addressBookRestClient.updateAttribute(userInfo.getUserName(), addressbookId, contactId, attribute.getName(), getAuthToken(), new SingleContactAttributeRequest(attribute));
        request.enqueue(new retrofit2.Callback<SingleContactAttributeResponse>() {
            @Override
            public void onResponse(Call<SingleContactAttributeResponse> call, Response<SingleContactAttributeResponse> response) {
                // A non-2xx status and a 2xx without a body both end up here.
                if(response.code()/100 != 2 || response.body() == null){
                    // service error
                    if(callback != null){
                        // This path reports a fixed message and does not read the server's error
                        // body.
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for updateAttribute action"));
                    }
                    LogManager.log(LogLevel.ERROR, TAG, "onResponse: updateAttribute error");

                } else {
                    // success
                    LogManager.log(LogLevel.TRACE, TAG, "onResponse: updateAttribute " + attribute.getName() + " Success");

                    if(callback != null){
                        callback.onSuccess(response.body().getAttribute());
                    }
                }
            }

            @Override
            public void onFailure(Call<SingleContactAttributeResponse> call, Throwable t) {
                LogManager.log(LogLevel.TRACE, TAG, "onResponse: updateAttribute failure " + t.getMessage());
                if(callback != null){
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
                }
            }
        });
    }

    /**
     * The attribute is addressed by the toString form of the AttributeName, which becomes a path
     * segment.
     */
    @Override
    public void removeAttribute(final AttributeName attributeId, final String addressbookId, final String contactId, final RemoveAttributeCallback callback) {
        AddressBookRestClient addressBookRestClient = RestManager.getInstance().getRestClient(AddressBookRestClient.class);
        Call<ResponseBody> request = addressBookRestClient.deleteAttribute(userInfo.getUserName(), addressbookId, contactId, attributeId.toString(), getAuthToken());
        request.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Success depends only on the status code, as with the other deletes. Nothing is
                // logged on this error branch, unlike the other operations.
                if(response.code()/100 != 2){
                    // service error
                    if(callback != null){
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, getStringFromResponseBody(response.errorBody())));
                    }

                } else {
                    // success
                    LogManager.log(LogLevel.TRACE, TAG, "onResponse: removeAttribute " + attributeId.toString() + " Success");
                    if(callback != null){
                        callback.onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogManager.log(LogLevel.TRACE, TAG, "onResponse: removeAttribute failure " + t.getMessage());
                if(callback != null){
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
                }
            }
        });
    }

    /**
     * Fetches all lists of one address book; on success the callback receives the list read from
     * the response's public collection fields.
     */
    @Override
    public void retrieveAddressBookLists(final String addressbookId, final RetrieveAddressBookListsCallback callback){
        final AddressBookRestClient addressBookRestClient = RestManager.getInstance().getRestClient(AddressBookRestClient.class);
        Call<MultipleAddressBookListsResponse> request = addressBookRestClient.retrieveAddressBookLists(userInfo.getUserName(), addressbookId, getAuthToken());
        request.enqueue(new retrofit2.Callback<MultipleAddressBookListsResponse>() {
            @Override
            public void onResponse(Call<MultipleAddressBookListsResponse> call, Response<MultipleAddressBookListsResponse> response) {
                if(response.code()/100 != 2 || response.body() == null) {
                    // Service error
                    String error = getStringFromResponseBody(response.errorBody());
                    LogManager.log(LogLevel.ERROR, TAG, "onResponse: retrieveAddressBookLists error " + error);
                    if(callback!= null){
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, error));
                    }
                } else {
                    // success
                    LogManager.log(LogLevel.TRACE, TAG, "onResponse: retrieveAddressBookLists Success " + addressbookId);
                    if(callback != null){
                        // Reads public fields directly, two levels deep, rather than through
                        // getters.
                        callback.onSuccess(response.body().addressBookListCollection.addressBookList);
                    }
                }
            }

            @Override
            public void onFailure(Call<MultipleAddressBookListsResponse> call, Throwable t) {
                // Network or unexpected error occurred when sending request
                LogManager.log(LogLevel.ERROR, TAG, "onResponse: retrieveContactList error " + t.getMessage());
                if(callback != null){
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
                }
            }
        });
    }

    /**
     * Sends the given list wrapped in SingleAddressBookListRequest and hands the list parsed from
     * the response to the callback.
     */
    @Override
    public void addAddressBookList(final AddressBookList addressBookList, final String addressbookId, final AddAddressBookListCallback callback) {
        AddressBookRestClient addressBookRestClient = RestManager.getInstance().getRestClient(AddressBookRestClient.class);
        Call<SingleAddressBookListResponse> request = addressBookRestClient.addAddressBookList(userInfo.getUserName(), addressbookId, getAuthToken(), new SingleAddressBookListRequest(addressBookList));
        request.enqueue(new retrofit2.Callback<SingleAddressBookListResponse>() {
            @Override
            public void onResponse(Call<SingleAddressBookListResponse> call, Response<SingleAddressBookListResponse> response) {
                if(response.code()/100 != 2 || response.body() == null){
                    // service error
                    if(callback != null){
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, getStringFromResponseBody(response.errorBody())));
                    }
                    // The service error on this path is logged at TRACE.
                    LogManager.log(LogLevel.TRACE, TAG, "onResponse: addAddressBookList error " + getStringFromResponseBody(response.errorBody()));
                } else {
                    // success
                    LogManager.log(LogLevel.TRACE, TAG, "onResponse: addAddressBookList Success " + addressBookList.getListId());
                    if(callback != null){
                        callback.onSuccess(response.body().list);
                    }
                }
            }

            @Override
            public void onFailure(Call<SingleAddressBookListResponse> call, Throwable t) {
                // Returning here also skips the log, so with a null callback a network failure
                // leaves no trace.
                if(callback == null){
                    return;
                }
                LogManager.log(LogLevel.ERROR, TAG, "onFailure: addAddressBookList error " + t.getMessage());
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    /**
     * Reads a single list selected by listId within addressbookId.
     */
    @Override
    public void getAddressBookList(final String addressbookId, final String listId, final GetAddressBookListCallback callback) {
        AddressBookRestClient addressBookRestClient = RestManager.getInstance().getRestClient(AddressBookRestClient.class);
        Call<SingleAddressBookListResponse> request = addressBookRestClient.getAddressBookList(userInfo.getUserName(), addressbookId, listId, getAuthToken());
        request.enqueue(new retrofit2.Callback<SingleAddressBookListResponse>() {
            @Override
            public void onResponse(Call<SingleAddressBookListResponse> call, Response<SingleAddressBookListResponse> response) {
                if(response.code()/100 != 2 || response.body() == null){
                    // service error
                    if(callback != null){
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, getStringFromResponseBody(response.errorBody())));
                    }
                    LogManager.log(LogLevel.ERROR, TAG, "onResponse: getAddressBookList error " + getStringFromResponseBody(response.errorBody()));

                } else {
                    // success
                    if(callback != null){
                        // Here the callback runs before the success log line.
                        callback.onSuccess(response.body().list);
                    }
                    LogManager.log(LogLevel.TRACE, TAG, "onResponse: getAddressBookList Success " + listId);
                }
            }

            @Override
            public void onFailure(Call<SingleAddressBookListResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, "onFailure: getAddressBookList error " + t.getMessage());
                if(callback != null){
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
                }
            }
        });
    }

    /**
     * The target list is chosen by the listId argument in the path, independently of whatever id
     * the addressBookList object carries in the body.
     */
    @Override
    public void updateAddressBookList(final AddressBookList addressBookList, final String addressbookId, final String listId, final UpdateAddressBookListCallback callback) {
        AddressBookRestClient addressBookRestClient = RestManager.getInstance().getRestClient(AddressBookRestClient.class);
        Call<SingleAddressBookListResponse> request = addressBookRestClient.updateAddressBookList(userInfo.getUserName(), addressbookId, listId, getAuthToken(), new SingleAddressBookListRequest(addressBookList));
        request.enqueue(new retrofit2.Callback<SingleAddressBookListResponse>() {
            @Override
            public void onResponse(Call<SingleAddressBookListResponse> call, Response<SingleAddressBookListResponse> response) {
                if(response.code()/100 != 2 || response.body() == null){
                    // service error
                    String error = getStringFromResponseBody(response.errorBody());
                    LogManager.log(LogLevel.ERROR, TAG, "onResponse: updateAddressBookList error " + error);
                    if(callback != null){
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, error));
                    }
                } else {
                    // success
                    if(callback != null){
                        callback.onSuccess(response.body().list);
                    }
                    LogManager.log(LogLevel.TRACE, TAG, "onResponse: updateAddressBookList Success " + listId);
                }
            }

            @Override
            public void onFailure(Call<SingleAddressBookListResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, "onFailure: updateAddressBookList error " + t.getMessage());
                if(callback != null){
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
                }
            }
        });
    }

    /**
     * Removes a list by id; as with the other deletes, a 2xx status alone means success.
     */
    @Override
    public void deleteAddressBookList(final String addressbookId, final String listId, final DeleteAddressBookListCallback callback) {
        AddressBookRestClient addressBookRestClient = RestManager.getInstance().getRestClient(AddressBookRestClient.class);
        Call<ResponseBody> request = addressBookRestClient.deleteAddressBookList(userInfo.getUserName(), addressbookId, listId, getAuthToken());
        request.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is never read on success, so an empty 204 reply is accepted.
                if(response.code()/100 != 2 ){
                    // service error
                    String error = getStringFromResponseBody(response.errorBody());
                    LogManager.log(LogLevel.ERROR, TAG, "onResponse: deleteAddressBookList error " + error);
                    if(callback != null){
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, error));
                    }
                } else {
                    // success
                    LogManager.log(LogLevel.TRACE, TAG, "onResponse: deleteAddressBookList Success: " + listId);
                    if(callback != null){
                        callback.onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, "onFailure: deleteAddressBookList error " + t.getMessage());
                if(callback != null){
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
                }
            }
        });
    }

    /**
     * Turns an optional error body into text and never throws IOException; callers always get a
     * non-null string back.
     */
    private String getStringFromResponseBody(ResponseBody responseBody){
        if(responseBody != null){
            try {
                // OkHttp's ResponseBody.string() reads the whole remaining body and closes it, so
                // the body is consumed by this call.
                return responseBody.string();
            } catch (IOException e) {
                // fall through to the generic message
            }
        }

        // Reached when there is no error body or reading it failed with an IOException.
        return "Unknown error";
    }

    /**
     * Package-private accessor; within this class getAddressBookListHrefUrl uses it to get the
     * user name for link paths.
     */
    UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Builds the authorization value in the Bearer scheme, for example an access token "abc" gives
     * "Bearer abc". It reads the token from userInfo on every call.
     */
    String getAuthToken() {
        return "Bearer "+userInfo.getAccessToken();
    }

    /**
     * Hands the query to SearchUtility together with 0 and this instance; no request is built in
     * this method itself.
     */
    @Override
    public void search(Search search, SearchCallback callback) {
        SearchUtility.search(search, 0, this, callback);

    }

    /**
     * Reports success at once without contacting the server. The callback is called without a null
     * check, so it must not be null here.
     */
    @Override
    public void subscribe(String channelId, ServiceSubscriptionCallback callback) {
        //we don't need to subscribe in addressbook service
        callback.onSuccess();
    }

    /**
     * Succeeds at once, like subscribe, and equally requires a non-null callback.
     */
    @Override
    public void unsubscribe(ServiceUnsubscriptionCallback callback) {
        callback.onSuccess();
    }

    /**
     * Returns the ServiceInfo given to the constructor.
     */
    @Override
    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }
}
