package com.welvovik.cpaas.mobile.call.impls.models;

/**
 * Plain holder for a call's session data and actions strings. Both fields stay null when the
 * no-argument constructor is used, and no value is checked or defaulted.
 */
public class CallDispositionParams {

	private String sessionData;
	private String actions;


	/**
	 * public constructor
	 */
	public CallDispositionParams() {}


	/**
	 * public constructor.
	 *
	 * @param sessionData SessionData
	 * @param actions Actions
	 */
	public CallDispositionParams(String sessionData, String actions) {
		this.sessionData = sessionData;
		this.actions = actions;
	}


	/**
	 * Getter for sessionData
	 *
	 * @return sessionData
	 */
	public String getSessionData() {
		return sessionData;
	}


	/**
	 * Sets session data
	 *
	 * @param sessionData the session data
	 */
	public void setSessionData(String sessionData) {
		this.sessionData = sessionData;
	}


	/**
	 * Getter for actions
	 *
	 * @return actions
	 */
	public String getActions() {
		return this.actions;
	}


	/**
	 * Sets actions
	 *
	 * @param actions the actions
	 */
	public void setActions(String actions) {
		this.actions = actions;
	}
}
