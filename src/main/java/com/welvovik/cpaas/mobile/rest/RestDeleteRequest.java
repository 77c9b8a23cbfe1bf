/*
 * Builds bodiless DELETE requests; the URL-only constructor falls back to RestUtils default
 * headers, which set a JSON content type.
 */
package com.welvovik.cpaas.mobile.rest;

public class RestDeleteRequest extends RestRequest {

    public RestDeleteRequest(String serviceURL) {
        this(RestUtils.getDefaultHeaders(), serviceURL);
    }

    public RestDeleteRequest(RestHeader header, String serviceURL) {
        super("DELETE",
                serviceURL,
                header,
                null);
    }

}
