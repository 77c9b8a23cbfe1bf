/*
 * Keeps headers as an ordered list of name/value pairs; duplicate names are kept, and the getter
 * returns the live list itself.
 */
package com.welvovik.cpaas.mobile.rest;

import java.util.ArrayList;
import java.util.List;

public class RestHeader {
	
	private List<RestParameter> messageHeader = new ArrayList<>();
	
	public List<RestParameter> getMessageHeader() {
		return messageHeader;
	}

	public void addHeaderItem(String name, String value) {
		messageHeader.add(new RestParameter(name, value));
	}
}
