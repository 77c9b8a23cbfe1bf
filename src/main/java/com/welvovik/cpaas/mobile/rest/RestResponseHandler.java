/*
 * Base class for request callbacks that turns a finished request into onFinish or onFail.
 * RestManager's background task calls parseException when the request itself failed and
 * parseRestResponse when a response arrived. parseRestResponse treats 2xx as success and maps any
 * other code to a MobileError, reading the JSON body of a 401 to tell expired, invalid and missing
 * tokens apart.
 */
package com.welvovik.cpaas.mobile.rest;

import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RestResponseHandler {

	/**
	 * Set by RestManager for POST and PUT requests, and read only by the failure log.
	 */
	protected String requestBody;
	private String TAG;

	public static final String callControlResponseBodyName = "callControlResponse";

	public RestResponseHandler(String bodyName, String Tag) {
		TAG = Tag;
	}
	
	public abstract void onFail(MobileError error);

	public abstract void onFinish(RestResponse response);
	
	/**
	 * Every exception maps to ERROR_BAD_REQUEST, whatever its cause, with the exception message
	 * appended.
	 */
	public void parseException(Exception e){
		MobileError error = new MobileError(ErrorType.ERROR_BAD_REQUEST,
                "Rest response threw exception : " + e.getMessage());
		this.onFail(error);
	}

	public void parseRestResponse(RestResponse response) {
		int responseCode = response.getResponseCode();
		// Example: 204 goes to onFinish, while 304 or 500 go to onFail.
		if (responseCode >= 200 && responseCode < 300) {
			LogManager.log(LogLevel.INFO, TAG, "Request is successfully sent");
			this.onFinish(response);
		} else {
			LogManager.log(LogLevel.ERROR, TAG, "Response Code " + responseCode +
					" Resp : " + response.getResponseBody() +
					", ReqBody:" + requestBody);
			
			ErrorType errorType = getErrorTypeForResponse(response);
			// The reason phrase stays as the message unless the error type is one of the three
			// token cases below.
			String message = response.getReasonPhrase();
			
			switch (errorType) {
			case ERROR_UNAUTHORIZED:
				message = "No Access Token found";
				break;
			case ERROR_EXPIRED_ACCESS_TOKEN:
				message = "Access Token is Expired";
				break;
			case ERROR_INVALID_ACCESS_TOKEN:
                message = "Access Token is invalid or corrupted";
				break;
			default:
				break;
			}

            MobileError error = new MobileError(errorType, message);
			this.onFail(error);
		}
	}

	private ErrorType getErrorTypeForResponse(RestResponse response) {
		// Only 401 is examined; any other failing code, and a 401 whose body is not a JSON object,
		// yields ERROR_UNKNOWN.
		if (401 == response.getResponseCode()) {
			try {
				JSONObject jsonObject = new JSONObject(response.getResponseBody());
				// Each check has its own try so a missing key moves on to the next check; expiry
				// is tested first, and a 401 body matching neither is ERROR_UNAUTHORIZED.
				try {
					if ("token expired".equals(jsonObject.getString("exp"))) {
						return ErrorType.ERROR_EXPIRED_ACCESS_TOKEN;
					}
				} catch (JSONException e) {
					// do nothing
				}
				try {
					if ("Bad token; invalid JSON".equals(jsonObject.getString("message"))) {
						return ErrorType.ERROR_INVALID_ACCESS_TOKEN;
					}
				} catch (JSONException e) {
					// do nothing
				}
				return ErrorType.ERROR_UNAUTHORIZED;
			} catch (JSONException e) {
				LogManager.log(LogLevel.ERROR, TAG, "Error on parsing REST Response Body : " + response.getResponseBody());
			}
		}
		return ErrorType.ERROR_UNKNOWN;
	}
}
