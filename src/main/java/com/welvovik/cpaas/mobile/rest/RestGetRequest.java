/*
 * Builds GET requests whose URL is the service URL plus the given parameters as an encoded query
 * string, made once in the constructor by RestUtils. The parameters object is also kept, and the
 * default JSON headers apply when none are given.
 */
package com.welvovik.cpaas.mobile.rest;

public class RestGetRequest extends RestRequest {

    private RestRequestHttpParameters httpParameters;

    public RestGetRequest(RestRequestHttpParameters httpParameters, RestHeader header, String serviceURL) {
        super("GET",
                RestUtils.createGetRequestURL(serviceURL, httpParameters),
                header,
                null);
        this.httpParameters = httpParameters;
    }

    public RestGetRequest(RestRequestHttpParameters httpParameters, String serviceURL) {
        this(httpParameters, RestUtils.getDefaultHeaders(), serviceURL);
    }

    public RestRequestHttpParameters getHttpParameters() {
        return httpParameters;
    }
}
