package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body for sending one SMS; the delivery list, resource URL and sender address are never
 * set here and are only read back from a server response.
 */
public class OutboundSMSMessageRequest {
	/**
	 * The addresses of the recipients
	 */
    @Expose
    @SerializedName("address")
    private List<String> address = new ArrayList<String>();
    /**
     * The customer correlator ID
     */
    @Expose
    @SerializedName("clientCorrelator")
    private String clientCorrelator;
    /**
     * The address of the REST Client server that the message came through
     */
    @Expose
    @SerializedName("senderAddress")
    private String senderAddress;
    /**
     * The delivery info list
     */
    @Expose
    @SerializedName("deliveryInfoList")
    private DeliveryInfoList deliveryInfoList;
    /**
     * The resource URL of this message
     */
    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;
    /**
     * The outbound SMS message to be sent
     */
    @Expose
    @SerializedName("outboundSMSTextMessage")
    private OutboundSMSTextMessage outboundSMSTextMessage;
    

	/**
	 * The OutboundSMSMessageRequest constructor
	 * @param address The SIP address
	 * @param clientCorrelator The customer correlator ID
	 * @param messageText The text to be sent with the SMS
	 */
    public OutboundSMSMessageRequest(String address, String clientCorrelator, String messageText){
    	// The list starts empty, so after construction it holds exactly this one recipient, null
    	// included if null is passed.
    	this.address.add(address);
    	this.clientCorrelator = clientCorrelator;
    	// The text is wrapped in its own object so it serializes under "outboundSMSTextMessage"
    	// rather than as a plain string.
    	this.outboundSMSTextMessage = new OutboundSMSTextMessage(messageText);
    }

	/**
	 * Gets the addresses that were sent
	 * @return The addresses that were sent
	 */
	public List<String> getAddresses(){
		// Returns the live list, so changes by the caller alter the recipients that get
		// serialized.
		return address;
	}

	/**
	 * Gets the customer correlation ID
	 * @return The customer correlation ID
	 */
	public String getClientCorrelator() {
		return clientCorrelator;
	}

	/**
	 * Gets the Delivery information list of the message sent
	 * @return The Delivery information of the message sent
	 */
	public DeliveryInfoList getDeliveryInfoList() {
		// Null until a response that carries "deliveryInfoList" has been parsed into this object.
		return deliveryInfoList;
	}

	/**
	 * Gets the text of the message sent
	 * @return The text of the message sent
	 */
    public OutboundSMSTextMessage getOutboundSMSTextMessage() {
		return outboundSMSTextMessage;
	}

    /**
     * Gets the Resource URL of the message sent
     * @return The Resource URL of the message sent
     */
	public String getResourceURL() {
		return resourceURL;
	}

	/**
	 * Gets the address of the server that sent the message
	 * @return The address of the server that sent the message
	 */
	public String getSenderAddress() {
		return senderAddress;
	}



    


}
