package com.welvovik.cpaas.mobile.presence.api;

import com.welvovik.cpaas.mobile.utilities.services.PresenceEnums;

import java.util.List;

/**
 * PresenceService
 */
public interface PresenceService {

    /**
     *  Create a presence list with the given name
     * @param name The name
     * @param callback The callback
     */
    void createPresenceList(String name, FetchPresenceListCallback callback);

    /**
     *  Retrieve all the presence lists for the user
     * @param callback The callback
     */
    void fetchAllPresenceLists(FetchAllPresenceListsCallback callback);

    /**
     * Retrieve the presence list using the given id
     * @param id The id of the presence list to retrieve
     * @param callback The callback
     */
    void fetchPresenceList(String id, FetchPresenceListCallback callback);

    /**
     *  Delete the presence list that has the given id
     * @param id The id of the presence list to delete
     * @param callback The callback
     */
    void deletePresenceList(String id, PresenceCallback callback);

    /**
     * Add the user with the specific id to the list with the given list id
     * @param userId The identifier of the user
     * @param listId The list id
     * @param callback The object for receiving the results
     */
    void addPresentityToList(String userId, String listId, AddPresentityToListCallback callback);

    /**
     * Remove the user with the specific id to the list with the given list id
     * @param userId  The identifier of the user
     * @param listId The list id to remove the use from
     * @param callback The object for receiving the results
     */
    void removePresentityFromList(String userId, String listId, PresenceCallback callback);

    /**
     * Subscribe to the presence list with the given id
     * @param id Id of the list to subscribe to
     * @param callback The callback
     */
    void createPresenceListSubscription(String id, PresenceCallback callback);

    /**
     * Get the presence status of the users in the given list
     * @param userIds A list of user Ids
     * @param callback The callback
     */
    void fetchPresentityStatus(List<String> userIds, FetchPresenceListCallback callback);

    /**
     * Create a presence source object that has the specified duration
     * @param duration Duration of the presence source
     * @param callback The callback
     */
    void createPresenceSource(int duration, FetchPresenceSourceCallback callback);

    /**
     * Delete the presence source with the corresponding id
     * @param id The id of the presence source to delete
     * @param callback The callback
     */
    void deletePresenceSource(String id, PresenceCallback callback);

    /**
     * Retrieve all of the presence sources for the clients
     * @param callback The callback
     */
    void fetchAllPresenceSources(FetchAllPresenceSourcesCallback callback);

    /**
     * Retrieve the presence source with the specified id
     * @param id The id of the presence source
     * @param callback The callback
     */
    void fetchPresenceSource(String id, FetchPresenceSourceCallback callback);

    /**
     * Retrieve the presence status for the client
     * @param callback The callback
     */
    void fetchPresenceByClientCorrelator(FetchPresenceSourceCallback callback);

    /**
     * Update the presence source with the specified values
     * @param id The id of the presence source
     * @param duration The amount of time for the presence source
     * @param state The state of the presence source
     * @param activity The string describing activity
     * @param status The string describing status
     * @param callback The callback
     */
    void updatePresenceSource(String id, int duration, PresenceEnums state, String activity, String status, FetchPresenceSourceCallback callback);

    /**
     * Set the presence listener of the service
     * @param listener The listener
     */
    void setPresenceListener(PresenceListener listener);
}
