/*
 * Static shortcuts that build each request type with default JSON headers, plus an empty parameter
 * list for GET requests.
 */
package com.welvovik.cpaas.mobile.rest;

import org.json.JSONObject;

public class RestRequestFactory {

	public static RestPostRequest createRestPostRequest(JSONObject messageBody, String serviceUrl) {
		return new RestPostRequest(messageBody, serviceUrl);
	}

	/**
	 * Fill the parameters first: the query string is built in the constructor, so later additions
	 * do not change the URL.
	 */
	public static RestGetRequest createRestGetRequest(RestRequestHttpParameters httpParameters, String serviceUrl) {
		return new RestGetRequest(httpParameters, serviceUrl);
	}	

	public static RestPutRequest createRestPutRequest(JSONObject messageBody, String serviceUrl) {
		return new RestPutRequest(messageBody, serviceUrl);
	}
	
	public static RestDeleteRequest createRestDeleteRequest(String serviceUrl) {
		return new RestDeleteRequest(serviceUrl);
	}

	public static RestRequestHttpParameters createRestRequestHttpParameters (){
		return new RestRequestHttpParameters();
	}
	
}
