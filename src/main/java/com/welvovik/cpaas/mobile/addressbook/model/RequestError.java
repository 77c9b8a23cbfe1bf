/*
 * Wraps an error response body; Gson fills serviceException from the "serviceException" JSON key.
 */
package com.welvovik.cpaas.mobile.addressbook.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request error response.
 */

public class RequestError {

    @Expose
    @SerializedName( "serviceException" )
    private ServiceException serviceException;

    /**
     * Null when the parsed body has no "serviceException" key.
     */
    public ServiceException getServiceException() {
        return serviceException;
    }

    public void setServiceException(ServiceException serviceException) {
        this.serviceException = serviceException;
    }

}
