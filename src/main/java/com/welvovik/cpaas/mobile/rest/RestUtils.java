/*
 * Helpers shared by the request classes: createGetRequestURL builds a GET URL with a query string,
 * and getDefaultHeaders supplies the headers a request gets when none are given.
 */
package com.welvovik.cpaas.mobile.rest;

import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class RestUtils {

    private static final String TAG = "RestUtils";
	static final String UTF_8 = "UTF-8";

	static String createGetRequestURL(String serviceURL, RestRequestHttpParameters httpParameters) {

		List<RestParameter> getParams = httpParameters.getParams();
		// With no parameters the service URL comes back unchanged, without a trailing question
		// mark.
		if (getParams.isEmpty()) {
			return serviceURL;
		}
		StringBuffer combinedParams = new StringBuffer();
		combinedParams.append(serviceURL);
		combinedParams.append("?");
		// position right after "?", used to tell the first parameter apart
		int paramsStart = combinedParams.length();
		for (RestParameter p : getParams)
		{
            String name=p.getName();
			String value = p.getValue();
			try {
				// Only the value is encoded; names go in as given. Example: name q with value a b
				// gives q=a+b.
				value = URLEncoder.encode(value, UTF_8);
			} catch (UnsupportedEncodingException e) {
                LogManager.log(LogLevel.WARNING, TAG, "Get parameter " + name + " = " + value + " can't be encoded. UTF-8 encoding is not supported! Will add the parameter without encoding.");
			}
			// No ampersand before the first parameter, since nothing follows the question mark
			// yet; parameters a=1 and b=2 give url?a=1&b=2.
			combinedParams.append((combinedParams.length() > paramsStart ? "&" : "") + name + "=" + value);
		}
		return combinedParams.toString();
	}

	static RestHeader getDefaultHeaders() {
		// A new header object on each call, so adding to it leaves other requests unaffected.
		RestHeader messageHeader = new RestHeader();
		messageHeader.addHeaderItem("Content-Type", "application/json");
		return messageHeader;
	}

}
