/*
 * Holds one HTTP request's method, URL, header and JSON body, all fixed at construction, plus a
 * response handler that can be set or replaced later. Subclasses supply the method string.
 */
package com.welvovik.cpaas.mobile.rest;

import org.json.JSONObject;

/**
 * Base of the GET, POST, PUT and DELETE requests run by RestManager.
 */
public abstract class RestRequest {

    private final String method;
    private final String url;
    private final RestHeader header;
    private final JSONObject body;
    /**
     * Unlike the other fields this one is not final, and it stays null until setResponseHandler is
     * called.
     */
    private RestResponseHandler responseHandler;

    protected RestRequest(String method, String url, RestHeader header, JSONObject body) {
        this.method = method;
        this.url = url;
        this.header = header;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getURL() {
        return url;
    }

    public RestHeader getHeader() {
        return header;
    }

    public JSONObject getBody() {
        return body;
    }

    public RestParameter[] getAllHeaders() {
        // Builds a new array from the header's parameters on each call; a null header makes this
        // throw NullPointerException.
        return header.getMessageHeader().toArray(new RestParameter[0]);
    }

    public RestResponseHandler getResponseHandler() {
        return responseHandler;
    }

    public void setResponseHandler(RestResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }
}
