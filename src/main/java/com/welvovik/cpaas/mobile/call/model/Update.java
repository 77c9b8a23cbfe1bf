/*
 * Read-only Gson-mapped SDP update with no setters or constructor arguments, so its fields are
 * filled only by deserialization.
 */
package com.welvovik.cpaas.mobile.call.model;

import com.google.gson.annotations.Expose;

public class Update {
	public static final String TYPE_LOCAL = "Local";
	public static final String TYPE_REMOTE = "Remote";
	@Expose
	private String sdp;
	@Expose
	private String type;

	public String getSdp() {
		return sdp;
	}

	public String getType() {
		return type;
	}

}
