/*
 * Collects GET query parameters in insertion order, duplicates included; RestUtils appends them to
 * the URL, encoding each value.
 */
package com.welvovik.cpaas.mobile.rest;

import java.util.ArrayList;
import java.util.List;

public class RestRequestHttpParameters {
	
	private List<RestParameter> httpParameters = new ArrayList<>();
	
	public List<RestParameter> getParams() {
		return httpParameters;
	}
	
	public void addHttpParameter(String paramName, String paramValue) {
		httpParameters.add(new RestParameter(paramName, paramValue));
	}
}
