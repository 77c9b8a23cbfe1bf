/*
 * Mutable holder that is filled field by field through its setters. Until a setter runs, the code
 * reads 0 and every other field reads null.
 */
package com.welvovik.cpaas.mobile.rest;

/**
 * Status, reason phrase, headers and body of one HTTP exchange made by RestConnection.
 */
public class RestResponse {

    /**
     * 0 until set, a value no HTTP status takes, so a 0 here means the code was never set.
     */
    private int responseCode;
    private String responseBody;
    private String reasonPhrase;
    /**
     * The response's headers, held in the same RestHeader type that requests use.
     */
    private RestHeader responseHeader;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public RestHeader getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(RestHeader responseHeader) {
        this.responseHeader = responseHeader;
    }
}
