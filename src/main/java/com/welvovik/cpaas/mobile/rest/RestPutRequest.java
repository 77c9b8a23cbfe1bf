/*
 * Builds PUT requests carrying a JSON body; without explicit headers the RestUtils default JSON
 * headers are used.
 */
package com.welvovik.cpaas.mobile.rest;

import org.json.JSONObject;

public class RestPutRequest extends RestRequest {
	
	public RestPutRequest (JSONObject body, String serviceURL){
		this(RestUtils.getDefaultHeaders(), body, serviceURL);
	}
	
	public RestPutRequest (RestHeader header, JSONObject body, String serviceURL){
		super ("PUT", 
				serviceURL, 
				header, 
				body);
	}
	
}
