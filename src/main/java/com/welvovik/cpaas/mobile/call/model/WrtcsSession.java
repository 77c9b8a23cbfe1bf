/*
 * Models a call session exchanged as JSON through Gson. It groups the offer, answer and update SDP
 * objects with the participant addresses, custom parameters, supported features, TURN credentials
 * and the session resource URL. The constructor fills the correlator, offer and target participant
 * address for an outgoing session, and the other fields are set later through setters or by
 * deserialization. The session id is not stored; it is derived from the resource URL each time it
 * is asked for.
 */
package com.welvovik.cpaas.mobile.call.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.call.model.notification.WrtcsTurnCredentialsResponse;

public class WrtcsSession {
	@Expose
	private String originatorAddress;
	@Expose
	private String originatorName;
	@Expose
	private String status;
	@Expose
	private String clientCorrelator;
	@Expose
	private Offer offer;
	@Expose
	private Answer answer;
	@Expose
	private Update update;
	@Expose
	private String tParticipantAddress;
	@Expose
	private String tParticipantName;
	/**
	 * Gson maps this field to the JSON key x-customParameters, and the next field to x-supported,
	 * because hyphenated keys cannot be Java field names.
	 */
	@Expose
	@SerializedName("x-customParameters")
	private CustomParametersItem[] xCustomParameters;
	@Expose
	@SerializedName("x-supported")
	private String[] xSupported;
	/**
	 * The serialized name matches the field name, so the JSON key is wrtcsTurnCredentials. The
	 * field has a getter but no setter here, so deserialization is what fills it.
	 */
	@Expose
	@SerializedName("wrtcsTurnCredentials")
	private WrtcsTurnCredentialsResponse wrtcsTurnCredentials;
	@Expose
	private String[] join;
	@Expose
	private String resourceURL;

	public WrtcsSession(String clientCorrelator, Offer offer,
			String tParticipantAddress) {
		super();
		this.clientCorrelator = clientCorrelator;
		this.offer = offer;
		this.tParticipantAddress = tParticipantAddress;
	}

	public String getClientCorrelator() {
		return clientCorrelator;
	}

	public void setClientCorrelator(String clientCorrelator) {
		this.clientCorrelator = clientCorrelator;
	}

	public Offer getOffer() {
		return offer;
	}

	public void setOffer(Offer offer) {
		this.offer = offer;
	}

	public Answer getAnswer() {
		return answer;
	}

	public void setAnswer(Answer answer) {
		this.answer = answer;
	}

	public Update getUpdate() {
		return update;
	}

	public void setUpdate(Update update) {
		this.update = update;
	}

	public String gettParticipantAddress() {
		return tParticipantAddress;
	}

	public void settParticipantAddress(String tParticipantAddress) {
		this.tParticipantAddress = tParticipantAddress;
	}

	public String gettParticipantName() {
		return tParticipantName;
	}

	public void settParticipantName(String tParticipantName) {
		this.tParticipantName = tParticipantName;
	}

	public CustomParametersItem[] getxCustomParameters() {
		return xCustomParameters;
	}

	public void setxCustomParameters(CustomParametersItem[] xCustomParameters) {
		this.xCustomParameters = xCustomParameters;
	}

	public String[] getxSupported() {
		return xSupported;
	}

	public void setxSupported(String[] xSupported) {
		this.xSupported = xSupported;
	}

	public String[] getJoin() {
		return join;
	}

	public void setJoin(String[] join) {
		this.join = join;
	}

	public String getResourceURL() {
		return resourceURL;
	}

	public void setResourceURL(String resourceURL) {
		this.resourceURL = resourceURL;
	}
	
	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		// Without a resource URL there is no id to extract, so callers must handle a null result.
		if (resourceURL == null) {
			return null;
		}
		// Takes the text after the last slash, so /sessions/abc123 gives abc123. String.split
		// drops trailing empty strings, so a URL ending in a slash yields the segment before it. A
		// URL with no slash is returned whole.
		final String[] tmp = resourceURL.split("/");
		return tmp[tmp.length - 1];
	}

	public String getOriginatorAddress() {
		return originatorAddress;
	}

	public void setOriginatorAddress(String originatorAddress) {
		this.originatorAddress = originatorAddress;
	}

	public String getOriginatorName() {
		return originatorName;
	}

	public void setOriginatorName(String originatorName) {
		this.originatorName = originatorName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * @return the wrtcsTurnCredentials
	 */
	public WrtcsTurnCredentialsResponse getWrtcsTurnCredentials() {
		return wrtcsTurnCredentials;
	}
}
