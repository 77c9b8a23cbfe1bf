/*
 * Request and response bodies for fetching TURN credentials. The request wraps a
 * WrtcsTurnCredentials built from a client correlator. The response wraps the
 * WrtcsTurnCredentialsResponse holding username, password and expiry. Both use the same JSON key,
 * wrtcsTurnCredentials.
 */
package com.welvovik.cpaas.mobile.call.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.call.model.WrtcsTurnCredentials;
import com.welvovik.cpaas.mobile.call.model.notification.WrtcsTurnCredentialsResponse;

public abstract class Turn {

    /**
     * Holds only the outgoing credentials request object; the outer Turn type declares no fields
     * of its own.
     */
    public static class Request extends Turn {
        @Expose
        @SerializedName("wrtcsTurnCredentials")
        protected WrtcsTurnCredentials wrtcsTurnCredentials;

        public WrtcsTurnCredentials getWrtcsTurnCredentials() {
            return wrtcsTurnCredentials;
        }
    }

    public static class Response extends Turn {
        @Expose
        @SerializedName("wrtcsTurnCredentials")
        WrtcsTurnCredentialsResponse wrtcsTurnCredentials;

        /**
         * Creates an empty credentials object so the getter returns non-null even when a response
         * carries no wrtcsTurnCredentials key; when Gson uses this no-argument constructor, a
         * present key replaces it.
         */
        public Response() {
            this.wrtcsTurnCredentials = new WrtcsTurnCredentialsResponse();
        }

        public WrtcsTurnCredentialsResponse getWrtcsTurnCredentialsResponse() {
            return wrtcsTurnCredentials;
        }
    }

    public static class RequestBuilder {
        private Request request;

        /**
         * The credentials object is created once here, so build just returns this same Request.
         */
        public RequestBuilder(String clientCorrelator) {
            request = new Request();
            request.wrtcsTurnCredentials = new WrtcsTurnCredentials(clientCorrelator);
        }

        public Request build() {
            return request;
        }
    }

}
