package com.welvovik.cpaas.mobile.messaging.api;

/**
 * Interface for fetching result from a remote entity
 */
public interface FetchResult<T> {

    /**
     * Gets the result
     * @return Result of type T based on the generic variable defined in the instance.
     */
    T getResult();

    /**
     * Checks if there is another page of result available for fetching the next page of result from
     * the remote server
     * @return true if there is and false if not
     */

    boolean hasNext();

    /**
     * Fetches the next page of result from the remote server and notifies the caller upon receiving the result
     * @param listener Notified with the next page or the error
     */
    void getNext(FetchCallback<T> listener);

}
