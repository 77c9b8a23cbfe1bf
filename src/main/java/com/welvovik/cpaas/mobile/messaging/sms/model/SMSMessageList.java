package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A list of SMS messages in the user's inbox
 */
public class SMSMessageList {
	/**
	 * The list of messages
	 */
	@Expose
	@SerializedName("smsMessage")
	private List<SMSMessage> smsMessage;
	
	/**
	 * The next tag assigned to the message in the user's inbox
	 */
	@Expose
	@SerializedName("next")
	private String next;
	
	/**
	 * The resourceURL assigned to the message in the user's inbox
	 */
	@Expose
	@SerializedName("resourceURL")
	private String resourceURL;

	/**
	 * Gets the user's inbox messages
	 * @return The user's inbox messages
	 */
	public List<SMSMessage> getSMSMessages(){
		// Null rather than an empty list when the response has no "smsMessage" array.
		return smsMessage;
	}
	
	/**
	 * Gets the next tag of the messages in the user's inbox
	 * @return The next tag of the messages in the user's inbox
	 */
	public String getNext(){
		// Null when the server sends no "next" value, which is the way to tell that no further
		// page was given.
		return next;
	}
	
	/**
	 * Gets the resourceURL of the messages in the users inbox
	 * @return The resourceURL of the messages in the users inbox
	 */
	public String getResourceURL(){
		return resourceURL;
	}
}
