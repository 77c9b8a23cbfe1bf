/*
 * Holds an SDP answer for a call session as a Gson-mapped object. The constructor sets the
 * correlator and SDP, and every other field stays null until its setter runs or deserialization
 * fills it.
 */
package com.welvovik.cpaas.mobile.call.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Answer {
	@Expose
	private String clientCorrelator;
	@Expose
	private String sdp;
	@Expose
	private String[] latestIceCandidates;
	@Expose
	private String type;
	/**
	 * Boxed so an unset flag stays null, and Gson leaves null fields out of its JSON by default,
	 * so the key is written only once a value has been set.
	 */
	@Expose
	private Boolean isProvisional;
	/**
	 * Read and written under the JSON key x-customParameters, since a hyphenated key cannot be a
	 * Java field name.
	 */
	@Expose
	@SerializedName("x-customParameters")
	private CustomParametersItem[] xCustomParameters;

	public Answer(String clientCorrelator, String sdp) {
		super();
		this.clientCorrelator = clientCorrelator;
		this.sdp = sdp;
	}

	public String getClientCorrelator() {
		return clientCorrelator;
	}

	public void setClientCorrelator(String clientCorrelator) {
		this.clientCorrelator = clientCorrelator;
	}

	public String getSdp() {
		return sdp;
	}

	public void setSdp(String sdp) {
		this.sdp = sdp;
	}

	public String[] getLatestIceCandidates() {
		return latestIceCandidates;
	}

	public void setLatestIceCandidates(String[] latestIceCandidates) {
		this.latestIceCandidates = latestIceCandidates;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isProvisional() {
		// an unset flag means the answer is not provisional
		return isProvisional != null && isProvisional;
	}

	public void setProvisional(boolean isProvisional) {
		this.isProvisional = isProvisional;
	}

	public void setxCustomParameters(CustomParametersItem[] xCustomParameters) {
		this.xCustomParameters = xCustomParameters;
	}
}
