/*
 * Gson shape for a body whose single top-level key is requestError, read into a RequestError.
 */
package com.welvovik.cpaas.mobile.addressbook.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.addressbook.model.RequestError;

public class RequestErrorResponse {

    /**
     * Left null when the parsed JSON carries no requestError key, so a caller should check it
     * before use.
     */
    @SerializedName("requestError")
    @Expose
    private RequestError requestError;

    /**
     *
     * @return
     * The requestError
     */
    public RequestError getRequestError() {
        return requestError;
    }

    /**
     *
     * @param requestError
     * The requestError
     */
    public void setRequestError(RequestError requestError) {
        this.requestError = requestError;
    }
}
