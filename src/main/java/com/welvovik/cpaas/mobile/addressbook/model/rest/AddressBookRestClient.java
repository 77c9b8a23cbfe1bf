/*
 * Declares the Retrofit calls for an address book's contacts, contact attributes and lists, plus a
 * directory search. Each method only builds a Call, and nothing is sent until the caller executes
 * or enqueues it. Retrofit fills each path placeholder from the matching argument and sends the
 * token argument unchanged as the Authorization header value. Request and response bodies are
 * converted by whatever converter the Retrofit instance was built with. Every address book call is
 * scoped by the same userId and addressbookId pair, and the directory search by userId and
 * directoryId.
 */
package com.welvovik.cpaas.mobile.addressbook.model.rest;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 *
 * The AddressBookRestClient interface is the interface for the Retrofit REST client. <p>
 * The requests and the responses for a service call are tightly associated with the baseUrl, therefore the AddressBook service and Directory services are
 * separated with different Retrofit client interfaces.
 * <p>
 */

public interface AddressBookRestClient {

    /**
     * The leading slash makes each path absolute, so Retrofit resolves it against the host of the
     * base URL and drops any path the base URL carries. All contacts come back wrapped in a
     * contactCollection object.
     */
    @GET("/cpaas/addressbook/v1/{userId}/{addressbookId}/contacts")
    @Headers("Content-Type: application/json")
    Call<MultipleContactsResponse> retrieveContacts(@Path("userId") String userId, @Path("addressbookId") String addressbookId, @Header("Authorization") String token);

    /**
     * Retrofit URL-encodes path arguments, so an id containing a slash stays one segment rather
     * than adding a level to the path.
     */
    @GET("/cpaas/addressbook/v1/{userId}/{addressbookId}/contacts/{contactId}")
    @Headers("Content-Type: application/json")
    Call<SingleContactResponse> retrieveContact(@Path("userId") String userId, @Path("addressbookId") String addressbookId, @Path("contactId") String contactId, @Header("Authorization") String token);

    /**
     * Creates a contact. The request wraps the contact under the key contact, and the response is
     * parsed as a single contact.
     */
    @POST("/cpaas/addressbook/v1/{userId}/{addressbookId}/contacts")
    @Headers("Content-Type: application/json")
    Call<SingleContactResponse> addContact(@Path("userId") String userId, @Path("addressbookId") String addressbookId, @Header("Authorization") String token, @Body SingleContactRequest singleContactRequest);

    /**
     * Same path as retrieveContact but with PUT and a body, so the contactId in the path selects
     * which contact the body is applied to.
     */
    @PUT("/cpaas/addressbook/v1/{userId}/{addressbookId}/contacts/{contactId}")
    @Headers("Content-Type: application/json")
    Call<SingleContactResponse> modifyContact(@Path("userId") String userId, @Path("addressbookId") String addressbookId, @Path("contactId") String contactId, @Header("Authorization") String token, @Body SingleContactRequest singleContactRequest);

    /**
     * The result is the raw OkHttp body rather than a parsed type, and a caller that reads it must
     * close it to release the connection.
     */
    @DELETE("/cpaas/addressbook/v1/{userId}/{addressbookId}/contacts/{contactId}")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> deleteContact(@Path("userId") String userId, @Path("addressbookId") String addressbookId, @Path("contactId") String contactId, @Header("Authorization") String token);

    /**
     * Addresses one attribute of one contact, and the body wraps the attribute under the key
     * attribute.
     */
    @PUT("/cpaas/addressbook/v1/{userId}/{addressbookId}/contacts/{contactId}/attributes/{attributeId}")
    @Headers("Content-Type: application/json")
    Call<SingleContactAttributeResponse> updateAttribute(@Path("userId") String userId, @Path("addressbookId") String addressbookId, @Path("contactId") String contactId, @Path("attributeId") String attributeId, @Header("Authorization") String token, @Body SingleContactAttributeRequest singleContactAttributeRequest);

    @DELETE("/cpaas/addressbook/v1/{userId}/{addressbookId}/contacts/{contactId}/attributes/{attributeId}")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> deleteAttribute(@Path("userId") String userId, @Path("addressbookId") String addressbookId, @Path("contactId") String contactId, @Path("attributeId") String attributeId, @Header("Authorization") String token);

    /**
     * The response is read from the JSON key listCollection.
     */
    @GET("/cpaas/addressbook/v1/{userId}/{addressbookId}/lists")
    @Headers("Content-Type: application/json")
    Call<MultipleAddressBookListsResponse> retrieveAddressBookLists(@Path("userId") String userId, @Path("addressbookId") String addressbookId, @Header("Authorization") String token);

    @POST("/cpaas/addressbook/v1/{userId}/{addressbookId}/lists")
    @Headers("Content-Type: application/json")
    Call<SingleAddressBookListResponse> addAddressBookList(@Path("userId") String userId, @Path("addressbookId") String addressbookId, @Header("Authorization") String token, @Body SingleAddressBookListRequest singleAddressBookListRequest);

    @GET("/cpaas/addressbook/v1/{userId}/{addressbookId}/lists/{listId}")
    @Headers("Content-Type: application/json")
    Call<SingleAddressBookListResponse> getAddressBookList(@Path("userId") String userId, @Path("addressbookId") String addressbookId, @Path("listId") String listId, @Header("Authorization") String token);

    @PUT("/cpaas/addressbook/v1/{userId}/{addressbookId}/lists/{listId}")
    @Headers("Content-Type: application/json")
    Call<SingleAddressBookListResponse> updateAddressBookList(@Path("userId") String userId, @Path("addressbookId") String addressbookId, @Path("listId") String listId, @Header("Authorization") String token, @Body SingleAddressBookListRequest singleAddressBookListRequest);

    @DELETE("/cpaas/addressbook/v1/{userId}/{addressbookId}/lists/{listId}")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> deleteAddressBookList(@Path("userId") String userId, @Path("addressbookId") String addressbookId, @Path("listId") String listId, @Header("Authorization") String token);

    /**
     * Each queryMap entry becomes a separate query parameter, and Retrofit rejects a null key or
     * value when the request is built.
     */
    @GET("/cpaas/directory/v1/{userId}/{directoryId}/search")
    @Headers("Content-Type: application/json")
    Call<SearchResponse> searchDirectory(@Path("userId") String userId, @Path("directoryId") String directoryId,
                                                                        @QueryMap Map<String, String> queryMap,
                                                                        @Header("Authorization") String token);

}
