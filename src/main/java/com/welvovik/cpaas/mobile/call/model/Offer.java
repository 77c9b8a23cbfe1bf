/*
 * Carries an SDP offer, its latest ICE candidates and a type for Gson mapping. Only the SDP is set
 * by the constructor.
 */
package com.welvovik.cpaas.mobile.call.model;

import com.google.gson.annotations.Expose;

public class Offer {

	/**
	 * These are possible values for type, but nothing in this class checks that type holds one of
	 * them.
	 */
	public static final String TYPE_LOCAL = "Local";
	public static final String TYPE_REMOTE = "Remote";
	@Expose
	private String sdp;
	@Expose
	private String[] latestIceCandidates;
	@Expose
	private String type;

	public Offer(String sdp) {
		super();
		this.sdp = sdp;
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
}
