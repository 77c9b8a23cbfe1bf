/*
 * Declares the SMS REST calls as a Retrofit interface; Retrofit turns each method into a Call that
 * is not sent until it is executed or enqueued. Every path starts from SMS_URL and the user's
 * name, and each call takes the Authorization header value as an argument rather than getting it
 * from shared state. Thread and message calls are addressed by participant and local address.
 * Deletes and subscriptions return the raw ResponseBody instead of a parsed model.
 */
package com.welvovik.cpaas.mobile.messaging.sms;

import com.welvovik.cpaas.mobile.messaging.sms.model.rest.DeliveryReceiptSubscriptionRequest;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.FetchAllSMSMessagesResponse;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.FetchAllSMSThreadsResponse;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.FetchSMSMessageResponse;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.FetchSMSThreadResponse;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.SMSInboundSubscriptionRequest;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.SendSMSRequest;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.SendSMSResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Retrofit definitions of the SMS REST endpoints
 */
public interface SMSEndpoints {

    /**
     * Has no leading slash, so Retrofit resolves it relative to the base URL's path instead of
     * replacing that path.
     */
    String SMS_URL = "cpaas/smsmessaging/v1/";

	/**
	 * Each entry in options becomes a query parameter; Path values are URL-encoded by Retrofit
	 * because encoded is not set.
	 */
	@GET(SMS_URL + "{username}/remoteAddresses")
	public Call<FetchAllSMSThreadsResponse> fetchSMSThreadList(
			@Path("username") String username,
			@QueryMap Map<String, String> options,
			@Header("Authorization") String token);

	/**
	 * Overload of the call above, narrowed to one participant; with the same options it lists that
	 * participant's threads across local addresses.
	 */
	@GET(SMS_URL+"{username}/remoteAddresses/{participant}")
	public Call<FetchAllSMSThreadsResponse> fetchSMSThreadList(
			@Path("username") String username,
			@Path("participant") String participant,
			@QueryMap Map<String, String> options,
			@Header("Authorization") String token);

	/**
	 * Fetches a single thread, identified by both the participant and the local address.
	 */
	@GET(SMS_URL + "{username}/remoteAddresses/{participant}/localAddresses/{localAddress}")
	public Call<FetchSMSThreadResponse> fetchSMSThread(
			@Path("username") String username,
			@Path("participant") String participant,
			@Path("localAddress") String localAddress,
			@Header("Authorization") String token);

	/**
	 * Uses the same path as fetchSMSThread with DELETE, so it removes the thread that call would
	 * return.
	 */
	@DELETE(SMS_URL + "{username}/remoteAddresses/{participant}/localAddresses/{localAddress}")
	public Call<ResponseBody> deleteSMSThread(
			@Path("username") String username,
			@Path("participant") String participant,
			@Path("localAddress") String localAddress,
			@Header("Authorization") String token);

	/**
	 * Lists the messages of one thread; options are passed as query parameters in the same way as
	 * for the thread list.
	 */
	@GET(SMS_URL + "{username}/remoteAddresses/{participant}/localAddresses/{localAddress}/messages")
	public Call<FetchAllSMSMessagesResponse> fetchMessages(
			@Path("username") String username,
			@Path("participant") String participant,
			@Path("localAddress") String localAddress,
			@QueryMap Map<String, String> options,
			@Header("Authorization") String token);

	/**
	 * Adds messageID as the last path segment to fetch a single message.
	 */
	@GET(SMS_URL + "{username}/remoteAddresses/{participant}/localAddresses/{localAddress}/messages/{messageID}")
	public Call<FetchSMSMessageResponse> fetchMessage(
			@Path("username") String username,
			@Path("participant") String participant,
			@Path("localAddress") String localAddress,
            @Path("messageID") String messageID,
			@Header("Authorization") String token);

	@DELETE(SMS_URL + "{username}/remoteAddresses/{participant}/localAddresses/{localAddress}/messages/{messageID}")
	public Call<ResponseBody> deleteSMSMessage(
			@Path("username") String username,
			@Path("participant") String participant,
			@Path("localAddress") String localAddress,
			@Path("messageID") String messageID,
			@Header("Authorization") String token);

	/**
	 * Serializes SendSMSRequest as the JSON body under the fixed Content-Type header; the sending
	 * local address is part of the path.
	 */
	@Headers("Content-Type: application/json")
	@POST(SMS_URL + "{username}/outbound/{localAddress}/requests")
	Call<SendSMSResponse> send(@Path("username") String username,
							  @Path("localAddress") String localAddress,
							  @Header("Authorization") String token,
							  @Body SendSMSRequest request);

    /**
     * Subscribes the whole user to inbound SMS, so unlike the delivery receipt subscription below
     * it takes no local address.
     */
    @Headers("Content-Type: application/json")
    @POST(SMS_URL + "{username}/inbound/subscriptions")
    Call<ResponseBody> subscribeForSMSInbound(@Path("username") String username,
                                              @Header("Authorization") String token,
                                              @Body SMSInboundSubscriptionRequest inboundSubscription);

    /**
     * Subscribes to delivery receipts for one local address only, under that address's outbound
     * path.
     */
    @Headers("Content-Type: application/json")
    @POST(SMS_URL + "{username}/outbound/{localAddress}/subscriptions")
    Call<ResponseBody> subscribeForDeliveryReceipt(@Path("username") String username,
                                                   @Path("localAddress") String localAddress,
                                                   @Header("Authorization") String token,
                                                   @Body DeliveryReceiptSubscriptionRequest deliveryReceiptSubscription);

}
