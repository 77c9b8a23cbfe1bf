/*
 * Turns call-control actions into REST requests on the WebRTC signaling session resources. A
 * caller takes the shared instance from getInstance and calls a per-call method, which derives the
 * user and the URL from the call's service. The protected sender then wraps the fields in a
 * callControlRequest object (or, for rejection, a callDispositionRequest), creates a POST, PUT or
 * DELETE through RestRequestFactory, and adds the bearer header where it calls authorize. Finally
 * it hands the request and the handler to RestManager. No method returns a result; outcomes reach
 * the caller only through the RestResponseHandler.
 */
package com.welvovik.cpaas.mobile.call.impls.adapters;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.IncomingCall;
import com.welvovik.cpaas.mobile.call.OutgoingCall;
import com.welvovik.cpaas.mobile.call.ThreeWayCall;
import com.welvovik.cpaas.mobile.call.api.CallInterface;
import com.welvovik.cpaas.mobile.rest.RestDeleteRequest;
import com.welvovik.cpaas.mobile.rest.RestManager;
import com.welvovik.cpaas.mobile.rest.RestPostRequest;
import com.welvovik.cpaas.mobile.rest.RestPutRequest;
import com.welvovik.cpaas.mobile.rest.RestRequest;
import com.welvovik.cpaas.mobile.rest.RestRequestFactory;
import com.welvovik.cpaas.mobile.rest.RestResponseHandler;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds call-control JSON bodies and sends them through RestManager. The public per-call methods
 * that the call operations use send to the call's session URL (a join to the user's sessions URL)
 * through the protected overloads, which take an explicit service URL and do the work; the others
 * are empty. Every protected sender catches any exception and reports it through the handler's
 * onFail rather than throwing.
 */
public class RequestAdapter {

	/**
	 * Lazily created shared instance, set once by getInstance and never cleared.
	 */
	private static RequestAdapter instance;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * returns that same object.
	 */
	public synchronized static RequestAdapter getInstance() {
		if (instance == null) {
			instance = new RequestAdapter();
		}
		return instance;
	}

	public void sendOutGoingCallRequest(OutgoingCall outgoingCall,
			String sdp,
			Map<String, String> customParameters,
			RestResponseHandler restResponseHandler) {
	}

	/**
	 * A join builds a new session from the two sessions of the three-way call. So it posts to the
	 * user's sessions collection rather than to one session's URL.
	 */
	public void sendJoinCallRequest(ThreeWayCall threeWayCall,
			String sdp,
			Map<String, String> customParameters,
			RestResponseHandler restResponseHandler) {
		UserInfo userInfo = threeWayCall.getCallService().getUserInfo();
		sendJoinCallRequest(userInfo, getSessionsUrl(userInfo), threeWayCall, sdp, customParameters, restResponseHandler);
	}

	public void sendAcceptCallRequest(IncomingCall incomingCall,
			String sdp,
			Map<String, String> customParameters,
			RestResponseHandler restResponseHandler) {
		// Answering and the ringing feedback both go to the incoming call's own session URL, as
		// PUTs built by the protected overloads below.
		sendAcceptCallRequest(incomingCall.getCallService().getUserInfo(), getSessionUrl(incomingCall), incomingCall, sdp,
				customParameters, restResponseHandler);
	}
	
	public void sendRingingFeedbackRequest(IncomingCall incomingCall,
			RestResponseHandler restResponseHandler) {
		sendRingingFeedbackRequest(incomingCall.getCallService().getUserInfo(), getSessionUrl(incomingCall), restResponseHandler);
	}
	
	public void sendRejectCallRequest(IncomingCall incomingCall,
			RestResponseHandler restResponseHandler) {
	}

	public void sendEndCallRequest(Call call, 
			RestResponseHandler restResponseHandler, String callEndReason) {
	}

	public void sendStartCallUpdateRequest(Call call,
			String sdp, RestResponseHandler restResponseHandler) {
	}

	public void sendCustomSIPHeadersRequest(Call call,
			Map<String, String> customParameters,
			RestResponseHandler restResponseHandler) {
		// The literal customParameters is sent as the request type, together with the map as
		// name/value pairs.
		sendCustomSIPHeadersRequest(call.getCallService().getUserInfo(), "customParameters", getSessionUrl(call),
				customParameters, restResponseHandler);
	}

	public void sendICECandidateUpdateRequest(Call call,
			ArrayList<JSONObject> iceCandidates,
			RestResponseHandler restResponseHandler) {
		// The candidate objects are sent unchanged under the type updateIceCandidates.
		sendICECandidateUpdateRequest(call.getCallService().getUserInfo(), "updateIceCandidates", getSessionUrl(call),
				iceCandidates, restResponseHandler);
	}


	public void sendRejectCallUpdateRequest(Call call,
			String sdp, RestResponseHandler restResponseHandler) {
		// Rejecting an update and responding to one use the same respondCallUpdate type; the
		// reject overload adds statusCode -1.
		sendRejectCallUpdateRequest(call.getCallService().getUserInfo(), getSessionUrl(call), sdp, restResponseHandler);
	}
	
	public void sendRespondCallUpdateRequest(Call call,
			String sdp, RestResponseHandler restResponseHandler) {
		// No custom parameters are passed, so the body holds only type and sdp.
		sendCallUpdateRequest(call.getCallService().getUserInfo(), "respondCallUpdate", getSessionUrl(call), sdp, null,
				restResponseHandler);
	}
	
	public void sendTransferRequest(Call call,
			String callee, RestResponseHandler restResponseHandler) {
		// The callee string becomes the address sip:<callee> on this call's session.
		sendTransferRequest(call.getCallService().getUserInfo(), getSessionUrl(call), callee, restResponseHandler);
	}
	
	public void sendConsultativeTransferRequest(Call call, CallInterface targetSession,
			RestResponseHandler restResponseHandler) {
		// The target session supplies both the transfer address and its own session id.
		sendConsultativeTransferRequest(call.getCallService().getUserInfo(), getSessionUrl(call), targetSession,
				restResponseHandler);
	}

	public void sendAuditCallRequest(Call call, RestResponseHandler restResponseHandler) {
	}
	
	protected String getBaseRequestUrl() {
		return "";
	}

	/**
	 * The URL of the user's call sessions, to which a new session is posted.
	 */
	private String getSessionsUrl(UserInfo userInfo) {
		// Example: REST URL R and user name u1 give R/cpaas/webrtcsignaling/v1/u1/sessions. R is
		// joined as given, so a trailing slash on R yields a double slash in the result.
		return Configuration.getInstance().getRESTUrl() + "/cpaas/webrtcsignaling/v1/" + userInfo.getUserName() + "/sessions";
	}

	private String getSessionUrl(Call call) {
		// Appends the call's session id, so session s1 of user u1 gives .../u1/sessions/s1. The
		// user comes from the call's own service.
		return getSessionsUrl(call.getCallService().getUserInfo()) + "/" + call.getSessionId();
	}

	/**
	 * Every request to the session resources carries the user's access token.
	 */
	private void authorize(RestRequest request, UserInfo userInfo) {
		// The token is read from UserInfo each time a request is built, so a token updated there
		// is used by the next request.
		request.getHeader().addHeaderItem("Authorization", "Bearer " + userInfo.getAccessToken());
	}
	
	protected void sendOutGoingCallRequest(UserInfo userInfo, String serviceUrl, OutgoingCall outgoingCall, String sdp,
			Map<String, String> customParameters, RestResponseHandler restResponseHandler) {
		// The callee is always wrapped as <sip:terminator>; for example, terminator t1 gives
		// <sip:t1>.
		String toStr = "<sip:" + outgoingCall.getTerminatorAddress() + ">";
		String fromStr;
		// The from value uses the first identity available. With an originator address O it is
		// O<sip:userName>, for example Me<sip:u1>. Without one, a caller name N gives N followed
		// by the anonymous SIP URI. With neither, the anonymous URI stands alone.
		if (outgoingCall.getOriginatorAddress() != null) {
			fromStr = outgoingCall.getOriginatorAddress() + "<sip:" + userInfo.getUserName() + ">";
		} else if (outgoingCall.getCallerName() != null) {
			fromStr = outgoingCall.getCallerName() + "<sip:anonymous@invalid.net>";
		} else {
			fromStr = "<sip:anonymous@invalid.net>";
		}
		try {
			JSONObject request = new JSONObject();
			request.put("type", "callStart");
			request.put("from", fromStr);
			request.put("to", toStr);
			// Each custom parameter entry becomes a {name, value} object in an array, in the map's
			// key iteration order. A null map leaves out the customParameters key, while an empty
			// map sends an empty array. For example, {A=1} gives [{name:A, value:1}]. The other
			// senders build the block the same way.
			if(null != customParameters){
				JSONArray customParameterBlock = new JSONArray();
				
				for(String key : customParameters.keySet()){
					JSONObject customField = new JSONObject();
					customField.put("name", key);
					customField.put("value", customParameters.get(key));
					customParameterBlock.put(customField);
				}
				request.put("customParameters", customParameterBlock);
			}
			// org.json removes a key whose value is null, so a null sdp leaves no sdp field in the
			// body.
			request.put("sdp", sdp);
			JSONObject callControlRequest = new JSONObject();
			// Every call-control body shares this wrapper: {callControlRequest: {...fields}}.
			callControlRequest.put("callControlRequest", request);
			RestPostRequest restPostRequest = RestRequestFactory
					.createRestPostRequest(callControlRequest, serviceUrl);
			RestManager.getInstance().execute(restPostRequest, restResponseHandler);
		} catch (Exception exception) {
			// A failure while building or handing off the request, such as a JSONException from
			// put, becomes an ERROR_VALIDITY MobileError carrying the exception's message and is
			// passed to onFail. The method never throws, so errors reach the caller only through
			// the handler.
			MobileError error = new MobileError(ErrorType.ERROR_VALIDITY,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}

	protected void sendJoinCallRequest(UserInfo userInfo, String serviceUrl, ThreeWayCall threeWayCall, String sdp,
			Map<String, String> customParameters, RestResponseHandler restResponseHandler) {
		try {
			JSONObject callControlRequest = new JSONObject();
			JSONObject innerJson = new JSONObject();
			
			// The body names both existing session ids of the three-way call, next to the local
			// SDP.
			innerJson.put("firstSessionData", threeWayCall.getFirstSessionId());
			innerJson.put("secondSessionData", threeWayCall.getSecondSessionId());
			innerJson.put("sdp", sdp);
			innerJson.put("type", "join");
			if(null != customParameters){
				JSONArray customParameterBlock = new JSONArray();
				
				for(String key : customParameters.keySet()){
					JSONObject customField = new JSONObject();
					customField.put("name", key);
					customField.put("value", customParameters.get(key));
					customParameterBlock.put(customField);
				}
				innerJson.put("customParameters", customParameterBlock);
			}
			callControlRequest.put("callControlRequest", innerJson);
			RestPostRequest restPostRequest = RestRequestFactory
					.createRestPostRequest(callControlRequest,serviceUrl);
			authorize(restPostRequest, userInfo);
	
			RestManager.getInstance().execute(restPostRequest, restResponseHandler);
		} catch (Exception exception) {
			MobileError error = new MobileError(ErrorType.ERROR_VALIDITY,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}

	protected void sendAcceptCallRequest(UserInfo userInfo, String serviceUrl, IncomingCall incomingCall,
			String sdp, Map<String, String> customParameters, RestResponseHandler restResponseHandler) {
		try {
			JSONObject callControlRequest = new JSONObject();
			JSONObject request = new JSONObject();
			request.put("sdp", sdp);
			// The answer body carries the local SDP with type callAnswer, plus optional custom
			// parameters laid out as in sendOutGoingCallRequest.
			request.put("type", "callAnswer");
			if(null != customParameters){
				JSONArray customParameterBlock = new JSONArray();
				
				for(String key : customParameters.keySet()){
					JSONObject customField = new JSONObject();
					customField.put("name", key);
					customField.put("value", customParameters.get(key));
					customParameterBlock.put(customField);
				}
				request.put("customParameters", customParameterBlock);
			}
			callControlRequest.put("callControlRequest", request);
			RestPutRequest restPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, serviceUrl);
			authorize(restPutRequest, userInfo);
			RestManager.getInstance().execute(restPutRequest, restResponseHandler);
		} catch (Exception exception) {
			MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	protected void sendRingingFeedbackRequest(UserInfo userInfo, String serviceUrl, RestResponseHandler restResponseHandler) {
		try {
			JSONObject callControlRequest = new JSONObject();
			JSONObject request = new JSONObject();
			// Ringing feedback carries only its type; no SDP is sent.
			request.put("type", "ringing");
			callControlRequest.put("callControlRequest", request);
			RestPutRequest restPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, serviceUrl);
			authorize(restPutRequest, userInfo);
			RestManager.getInstance().execute(restPutRequest, restResponseHandler);
		} catch (Exception exception) {
			MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	protected void sendRejectCallRequest(String serviceUrl, IncomingCall incomingCall,
			RestResponseHandler restResponseHandler) {
		try {
			JSONObject request = new JSONObject();
			JSONObject callDispositionRequest = new JSONObject();
			// Rejection uses a callDispositionRequest wrapper with action reject and the incoming
			// call's session id, posted to the given service URL.
			request.put("action", "reject");
			request.put("sessionData", incomingCall.getSessionId());
			callDispositionRequest.put("callDispositionRequest", request);
			RestPostRequest restPostRequest = RestRequestFactory.createRestPostRequest(callDispositionRequest, serviceUrl);
			RestManager.getInstance().execute(restPostRequest, restResponseHandler);
		} catch (Exception exception) {
			MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, exception.getMessage());
			restResponseHandler.onFail(error);		}
	}

	protected void sendEndCallRequest(String serviceUrl, RestResponseHandler restResponseHandler) {
		try {
			// Ending sends no body, only a DELETE on the service URL.
			RestDeleteRequest restDeleteRequest = RestRequestFactory.createRestDeleteRequest(serviceUrl);
			RestManager.getInstance().execute(restDeleteRequest, restResponseHandler);
		} catch (Exception exception) {
			MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	/**
	 * Shared by the update-style requests; the caller picks the type string, for example
	 * respondCallUpdate from sendRespondCallUpdateRequest with a null map.
	 */
	protected void sendCallUpdateRequest(UserInfo userInfo, String type, String serviceUrl, String sdp,
			Map<String, String> customParameters, RestResponseHandler restResponseHandler) {
		try {
			JSONObject callControlRequest = new JSONObject();
			JSONObject request = new JSONObject();
			request.put("type", type);
			request.put("sdp", sdp);
			if(null != customParameters){
				JSONArray customParameterBlock = new JSONArray();
				
				for(String key : customParameters.keySet()){
					JSONObject customField = new JSONObject();
					customField.put("name", key);
					customField.put("value", customParameters.get(key));
					customParameterBlock.put(customField);
				}
				request.put("customParameters", customParameterBlock);
			}
			callControlRequest.put("callControlRequest", request);
			RestPutRequest restPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, serviceUrl);
			authorize(restPutRequest, userInfo);
			RestManager.getInstance().execute(restPutRequest, restResponseHandler);
		} catch (Exception exception) {
			MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}

	protected void sendCustomSIPHeadersRequest(UserInfo userInfo, String type, String serviceUrl,
			Map<String, String> customParameters, RestResponseHandler restResponseHandler) {
		try {
			JSONObject callControlRequest = new JSONObject();
			JSONObject request = new JSONObject();
			// The type comes from the caller. A null map sends a body holding only that type.
			request.put("type", type);
			if(null != customParameters){
				JSONArray customParameterBlock = new JSONArray();
				
				for(String key : customParameters.keySet()){
					JSONObject customField = new JSONObject();
					customField.put("name", key);
					customField.put("value", customParameters.get(key));
					customParameterBlock.put(customField);
				}
				request.put("customParameters", customParameterBlock);
			}
			callControlRequest.put("callControlRequest", request);
			RestPutRequest restPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, serviceUrl);
			authorize(restPutRequest, userInfo);
			RestManager.getInstance().execute(restPutRequest, restResponseHandler);
		} catch (Exception exception) {
			MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}

	protected void sendICECandidateUpdateRequest(UserInfo userInfo, String type, String serviceUrl,
			ArrayList<JSONObject> iceCandidates, RestResponseHandler restResponseHandler) {
		try {
			JSONObject callControlRequest = new JSONObject();
			JSONObject request = new JSONObject();
			request.put("type", type);
			JSONArray candidates = new JSONArray();
			// Candidates are copied in list order. An empty list sends an empty array, and a null
			// list throws inside the try, so the handler's onFail is called.
			for (int i = 0; i < iceCandidates.size(); i++)
				candidates.put(iceCandidates.get(i));

			request.put("iceCandidates", candidates);
			callControlRequest.put("callControlRequest", request);
			RestPutRequest restPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, serviceUrl);
			authorize(restPutRequest, userInfo);
			RestManager.getInstance().execute(restPutRequest, restResponseHandler);
		} catch (Exception exception) {
			MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	protected void sendRejectCallUpdateRequest(UserInfo userInfo, String serviceUrl, String sdp, RestResponseHandler restResponseHandler) {
		try {
			JSONObject callControlRequest = new JSONObject();
			JSONObject request = new JSONObject();
			request.put("type", "respondCallUpdate");
			// Same type as a normal update response, told apart only by statusCode -1.
			request.put("statusCode", -1);
			request.put("sdp", sdp);
			callControlRequest.put("callControlRequest", request);
			// The whole body, SDP included, is written to the log at TRACE level.
			LogManager.log(LogLevel.TRACE, "RejectRequest", callControlRequest.toString());
			RestPutRequest restPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, serviceUrl);
			authorize(restPutRequest, userInfo);
			RestManager.getInstance().execute(restPutRequest, restResponseHandler);
		} catch (Exception exception) {
			MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, exception.getMessage());
			restResponseHandler.onFail(error);
		}		
	}
	
	protected void sendReferRequest(UserInfo userInfo, String serviceUrl, String callee, RestResponseHandler restResponseHandler) {
		try {
			JSONObject request = new JSONObject();
			request.put("type", "refer");
			// A refer names both ends as SIP URIs: the local user as from and the callee as to,
			// for example sip:u1 and sip:c1.
			request.put("from", "sip:" + userInfo.getUserName());
			request.put("to", "sip:" + callee);
			JSONObject callControlRequest = new JSONObject();
			callControlRequest.put("callControlRequest", request);
			RestPutRequest restPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, serviceUrl);
			RestManager.getInstance().execute(restPutRequest, restResponseHandler);
		}catch(Exception exception) {
			MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, exception.getMessage());
			restResponseHandler.onFail(error);
		}
		
	}
	
	protected void sendTransferRequest(UserInfo userInfo, String serviceUrl, String callee, RestResponseHandler restResponseHandler) {
		try {
			JSONObject request = new JSONObject();
			request.put("type", "transfer");
			// Transfer addresses use the plain sip:callee form, without the angle brackets used
			// for an outgoing call's to field.
			request.put("address", "sip:" + callee);
			JSONObject callControlRequest = new JSONObject();
			callControlRequest.put("callControlRequest", request);
			RestPutRequest restPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, serviceUrl);
			authorize(restPutRequest, userInfo);
			RestManager.getInstance().execute(restPutRequest, restResponseHandler);
		}catch(Exception exception) {
			MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, exception.getMessage());
			restResponseHandler.onFail(error);
		}
		
	}
	
	protected void sendConsultativeTransferRequest(UserInfo userInfo, String serviceUrl, CallInterface targetSession,
			RestResponseHandler restResponseHandler) {
		String callee;
		try {
			JSONObject request = new JSONObject();
			request.put("type", "transfer");
			// The remote party of the target session is the transfer destination
			if (targetSession instanceof IncomingCall)
				callee = targetSession.getCallerAddress();
			else 
				callee = targetSession.getCalleeAddress();
			// Example: an incoming target call from c1 with session s2 gives the address sip:c1
			// and sessionData s2; an outgoing target uses its callee address instead.
			request.put("address", "sip:" + callee);
			request.put("sessionData", targetSession.getSessionId());
			JSONObject callControlRequest = new JSONObject();
			callControlRequest.put("callControlRequest", request);
			RestPutRequest restPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, serviceUrl);
			authorize(restPutRequest, userInfo);
			RestManager.getInstance().execute(restPutRequest, restResponseHandler);
		}catch(Exception exception) {
			MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}

	protected void sendAuditCallRequest(String serviceUrl, RestResponseHandler restResponseHandler) {
		try {
			JSONObject callControlRequest = new JSONObject();
			JSONObject temp = new JSONObject();
			temp.put("type", "audit");
			callControlRequest.put("callControlRequest", temp);

			RestPutRequest restPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, serviceUrl);
			RestManager.getInstance().execute(restPutRequest, restResponseHandler);
		}catch(Exception exception) {
			// Audit is the only sender that keeps a MobileException's own error type. Any other
			// exception here becomes ERROR_VALIDITY, as in the other senders.
			if (exception instanceof MobileException) {
				MobileException ex = (MobileException) exception;
				restResponseHandler.onFail(new MobileError(ex.getErrorType(),exception.getMessage()));
			}else {
				restResponseHandler.onFail(new MobileError(ErrorType.ERROR_VALIDITY, exception.getMessage()));
			}
		}
	}
}
