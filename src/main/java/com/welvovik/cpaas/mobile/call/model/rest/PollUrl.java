/*
 * Builds the session request body for poll-URL use and declares its own wrtcsSession field. The
 * nested Request and Response extend StartCall rather than PollUrl, and the builder produces a
 * StartCall.Request, so the built object carries StartCall's wrtcsSession, not the field declared
 * here. The builder gathers ICE candidates, custom parameters, supported features and join entries
 * in lists. The offer type and participant name go straight into the session. build turns each
 * list into an array, or null when empty, and stores it on the session.
 */
package com.welvovik.cpaas.mobile.call.model.rest;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.call.model.CustomParametersItem;
import com.welvovik.cpaas.mobile.call.model.Offer;
import com.welvovik.cpaas.mobile.call.model.WrtcsSession;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public abstract class PollUrl {

    @Expose
    protected WrtcsSession wrtcsSession;

    public WrtcsSession getWrtcsSession() {
        return wrtcsSession;
    }

    public static class Request extends StartCall { }
    public static class Response extends StartCall { }

    public static class RequestBuilder {
        private StartCall.Request request;
        private List<String> iceCandidateList;
        private List<CustomParametersItem> customParameterList;

        private List<String> supportedList;
        private List<String> joinList;

        /**
         * The session is created at once from the correlator, an Offer wrapping the SDP, and the
         * target address; the four lists start empty so the adders can append without null checks.
         */
        public RequestBuilder(String clientCorrelator, String offerSdp, String tParticipantAddress) {
            request = new StartCall.Request();
            iceCandidateList = new ArrayList<>();
            customParameterList = new ArrayList<>();
            supportedList = new ArrayList<>();
            joinList = new ArrayList<>();
            request.wrtcsSession = new WrtcsSession(clientCorrelator, new Offer(offerSdp), tParticipantAddress);
        }

        public RequestBuilder addIceCandidate(String iceCandidate) {
            this.iceCandidateList.add(iceCandidate);
            return this;
        }

        /**
         * Unlike the list adders, this writes straight into the offer, so the value is set even
         * before build runs.
         */
        public RequestBuilder offerType(String offerType) {
            request.wrtcsSession.getOffer().setType(offerType);
            return this;
        }

        public RequestBuilder tParticipantName(String tParticipantName) {
            request.wrtcsSession.settParticipantName(tParticipantName);
            return this;
        }

        public RequestBuilder addCustomParameter(CustomParametersItem customParametersItem) {
            customParameterList.add(customParametersItem);
            return this;
        }

        public RequestBuilder addSupportedFeature(String supportedFeature) {
            supportedList.add(supportedFeature);
            return this;
        }

        public RequestBuilder addJoin(String join) {
            joinList.add(join);
            return this;
        }

        /**
         * An empty list gives null, not an empty array, which leaves the matching session field
         * null. Array.newInstance makes an array of the real element type, because a generic T[]
         * cannot be created directly; two strings give a String[2].
         */
        private <T> T[] getArrayFromList(List<T> list, Class<T> clazz) {

            return list.isEmpty() ? null : list.toArray((T[]) Array.newInstance(clazz, list.size()));
        }

        /**
         * Every build reapplies all four lists to the same session object and returns the same
         * request, so a later build overwrites earlier arrays, and an empty list resets its field
         * to null.
         */
        public StartCall.Request build() {
            this.request.wrtcsSession.getOffer().setLatestIceCandidates(getArrayFromList(iceCandidateList, String.class));
            this.request.wrtcsSession.setxCustomParameters(getArrayFromList(customParameterList, CustomParametersItem.class));

            this.request.wrtcsSession.setxSupported(getArrayFromList(supportedList, String.class));
            this.request.wrtcsSession.setJoin(getArrayFromList(joinList, String.class));
            return request;
        }
    }
}
