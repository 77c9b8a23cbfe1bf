/*
 * Wraps a single client correlator as a Gson-exposed object. The constructor sets the correlator,
 * and the setter can replace it later.
 */
package com.welvovik.cpaas.mobile.call.model;

import com.google.gson.annotations.Expose;

public class WrtcsTurnCredentials {

	@Expose
	private String clientCorrelator;

	public WrtcsTurnCredentials(String clientCorrelator) {
		super();
		this.clientCorrelator = clientCorrelator;
	}

	public String getClientCorrelator() {
		return clientCorrelator;
	}

	public void setClientCorrelator(String clientCorrelator) {
		this.clientCorrelator = clientCorrelator;
	}

}
