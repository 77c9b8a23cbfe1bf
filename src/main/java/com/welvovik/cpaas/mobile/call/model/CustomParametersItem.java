package com.welvovik.cpaas.mobile.call.model;

import com.welvovik.cpaas.mobile.messaging.chat.model.NameValuePair;

/**
 * One custom parameter of a call session: {"name": ..., "value": ...}.
 */
public class CustomParametersItem extends NameValuePair {

	/**
	 * Name and value pass to NameValuePair unchanged and unchecked.
	 */
	public CustomParametersItem(String name, String value) {
		super(name, value);
	}
}
