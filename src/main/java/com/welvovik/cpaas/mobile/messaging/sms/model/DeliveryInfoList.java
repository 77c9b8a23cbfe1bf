package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The DeliveryInfoList POJO used to represent the DeliveryInfoList message response from the server.
 */
public class DeliveryInfoList {
	/**
	 * The DeliveryInfo returned from the server
	 */
    @Expose
    @SerializedName("deliveryInfo")
    private List<DeliveryInfo> deliveryInfo;

	/**
	 * The resourceURL of the DeliveryInfo model
	 */
    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;

	/**
	 * Gets the DeliveryInfo List
	 * @return The DeliveryInfo List
	 */
	public List<DeliveryInfo> getDeliveryInfo(){
		// Null rather than an empty list when the response has no "deliveryInfo" array.
		return deliveryInfo;
	}
	
	/**
	 * Gets the resource URL of DeliveryInfoList
	 * @return The resource URL of DeliveryInfoList
	 */
	public String getResourceURL(){
		return resourceURL;
	}
}
