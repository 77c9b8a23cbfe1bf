/*
 * Carries a single WrtcsTransfer payload shared by the Request and Response subclasses, which add
 * nothing of their own. RequestBuilder builds that payload from the client correlator, address and
 * target session id, and build hands back the Request it filled.
 */
package com.welvovik.cpaas.mobile.call.model.rest;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.call.model.WrtcsTransfer;

public abstract class TransferCall {

    /**
     * Gson serializes this field when its builder requires the Expose annotation.
     */
    @Expose
    private WrtcsTransfer wrtcsTransfer;

    public WrtcsTransfer getWrtcsTransfer() {
        return wrtcsTransfer;
    }

    public void setWrtcsTransfer(WrtcsTransfer wrtcsTransfer) {
        this.wrtcsTransfer = wrtcsTransfer;
    }

    public static class Request extends TransferCall {

    }

    public static class Response extends TransferCall {

    }

    public static class RequestBuilder {
        /**
         * A builder makes one Request, so calling build twice returns the same shared object.
         */
        private Request request = new TransferCall.Request();

        public RequestBuilder(String clientCorrelator, String address, String transferTargetSessionId) {
            request.setWrtcsTransfer(new WrtcsTransfer(clientCorrelator, address, transferTargetSessionId));
        }

        public TransferCall.Request build() {
            return request;
        }
    }
}
