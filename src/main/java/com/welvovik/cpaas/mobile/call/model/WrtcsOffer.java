/*
 * Gson body that pairs a client correlator with an SDP offer, both fixed by the constructor.
 */
package com.welvovik.cpaas.mobile.call.model;

import com.google.gson.annotations.Expose;

public class WrtcsOffer {
	@Expose
	private String clientCorrelator;
	@Expose
	private String sdp;

	public WrtcsOffer(String clientCorrelator, String sdp) {
		this.clientCorrelator = clientCorrelator;
		this.sdp = sdp;
	}
}
