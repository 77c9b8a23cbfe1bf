/*
 * Gson body for a transfer: client correlator, address and transfer target session id. All three
 * are set once by the constructor and have no getters.
 */
package com.welvovik.cpaas.mobile.call.model;

import com.google.gson.annotations.Expose;

public class WrtcsTransfer {
	@Expose
	private String clientCorrelator;
	@Expose
	private String address;
	@Expose
	private String transferTargetSessionId;

	public WrtcsTransfer(String clientCorrelator, String address, String transferTargetSessionId) {
		this.clientCorrelator = clientCorrelator;
		this.address = address;
		this.transferTargetSessionId = transferTargetSessionId;
	}
}
