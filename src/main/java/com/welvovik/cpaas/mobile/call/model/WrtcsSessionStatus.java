/*
 * Pairs a client correlator with a session status for Gson mapping. The status is a plain string,
 * so the constructor and setter accept any value, not only the listed constants.
 */
package com.welvovik.cpaas.mobile.call.model;

import com.google.gson.annotations.Expose;

public class WrtcsSessionStatus {
	/**
	 * These are the status strings this class defines for session progress; compare them by value,
	 * because status is an ordinary String.
	 */
	public static final String STATUS_INITIATED = "Initiated";
	public static final String STATUS_RINGING = "Ringing";
	public static final String STATUS_CONNECTED = "Connected";
	public static final String STATUS_CLOSED = "Closed";
	@Expose
	private String clientCorrelator;
	@Expose
	private String status;

	public WrtcsSessionStatus(String clientCorrelator, String status) {
		super();
		this.clientCorrelator = clientCorrelator;
		this.status = status;
	}

	public String getClientCorrelator() {
		return clientCorrelator;
	}

	public void setClientCorrelator(String clientCorrelator) {
		this.clientCorrelator = clientCorrelator;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
