package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The SMS Subscription POJO for the SMS Inbound Manager
 */
public class SMSInboundSubscription {
    /**
     * The callback reference of the REST API
     */
    @Expose
    @SerializedName("callbackReference")
    private CallbackReference callbackReference;
    /**
     * The REST API client correlator ID
     */
    @Expose
    @SerializedName("clientCorrelator")
    private String clientCorrelator;
    /**
     * The destination address to filter with
     */
    @Expose
    @SerializedName("destinationAddress")
    private String destinationAddress;

	/**
	 * The SMSInboundSubscription constructor
	 * @param notifyUrl The notifyURL
	 * @param conversationKey The conversation key to be associated with this SMSInboundSubscription.
	 * @param addressFilter The DestinationAddress to filter.
	 */
    public SMSInboundSubscription(String notifyUrl, String conversationKey, String addressFilter) {
		// The URL is nested as callbackReference.notifyURL in the serialized body.
		callbackReference = new CallbackReference(notifyUrl);
		clientCorrelator = conversationKey;
		// A null filter leaves "destinationAddress" unset, which Gson by default omits from the
		// output.
		destinationAddress = addressFilter;
	}




}
