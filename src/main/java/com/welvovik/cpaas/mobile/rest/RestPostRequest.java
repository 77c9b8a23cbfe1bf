/*
 * Builds POST requests carrying a JSON body; the two-argument constructor uses RestUtils default
 * headers with a JSON content type.
 */
package com.welvovik.cpaas.mobile.rest;

import org.json.JSONObject;

public class RestPostRequest extends RestRequest {

	public RestPostRequest (JSONObject body, String serviceURL){
		this(RestUtils.getDefaultHeaders(), body, serviceURL);
	}
	
	public RestPostRequest (RestHeader header, JSONObject body, String serviceURL){
		super ("POST", 
				serviceURL, 
				header, 
				body);
	}
}
