package com.welvovik.cpaas.mobile.call.api;

/**
 * Provides meta data and status for calls
 * CPaaS WebRTC separates call state to two granularity level; one API layer general status,
 * other one is transport specific status codes.
 *
 * <h3>Transport specific status</h3>
 * Transport is the main communication network for the calls. For web rtc, communication paths are
 * in transport layer, transport clients are in application layer, and middleware is the tower between them.
 * Most of the status codes for calls, is depending on transport layer status codes and reason phrases. For
 * instance, for incoming call timeouts, 408 error code will be notified with reason "Request Expired".
 * Same instance is valid for another similar reasons that are received from transport layer such as
 * 486 Busy notified as REJECTED_BY_REMOTE. <br/> {@link CallState.Type} implements the Call states that can be received<br/>
 * On each notified call state, there may be different reason for different status codes. In order to get more idea about anomalies that occur,
 * when the erroneous state is notified, user can use for instance
 * {@link CallApplicationListener#callStatusChanged(CallInterface, CallState)} .getReason() ; to get more
 * information about the error.
 *
 * <h4>Middleware specific codes</h4>
 * Reason messages and status codes are not mapped to test defined format, unless there is no other way
 * to do it. Thus, if error occurs on request arisen from mobile clients, such as internal server error
 * if middleware itself is generating error, or requesting unwanted or invalid requests,
 * numeric codes will be generated from middleware itself. <br/>
 */
public class CallState
{
    /**
     * Status codes for call states
     * For internal call state changes, designed statuses will be used.
     * For incoming call state changes, status codes received from middleware will be assigned.
     * For internal operation failures status code {@link #ENDED_BY_ERROR} will be assigned for
     * corresponding call signaling state.
     * @see #STATUS_CODE_NOT_PROVIDED
     * @see #ENDED_BY_ERROR
     */
    public static final int STATUS_CODE_NOT_PROVIDED = 9900;
    /**
     * @see #STATUS_CODE_NOT_PROVIDED
     */
    public static final String REASON_NOT_PROVIDED = "Reason not provided";

    //Reason can also be set as  {@link CallApplicationListener#callStatusChanged} (CallInterface , CallState)".getReason().
    /**
     * Call Ended Locally meaning that user requested to end/hangup the call by using {@link CallInterface#endCall}
     * This occurs when user ends the call.
     * @see #REASON_ENDED_BY_LOCAL
     * @see #ENDED_BY_LOCAL
     */
    public static final int ENDED_BY_LOCAL = 9901;
    /**
     * @see #ENDED_BY_LOCAL
     */
    public static final String REASON_ENDED_BY_LOCAL = "Ended by local user";

    /**
     * Rejected by local user meaning that user requested to reject an incoming call.
     * This occurs when user reject the call by using {@link IncomingCallInterface#rejectCall()}
     * @see #REASON_REJECTED_BY_LOCAL
     * @see #REJECTED_BY_LOCAL
     */
    public static final int REJECTED_BY_LOCAL = 9902;
    /**
     * @see #REJECTED_BY_LOCAL
     */
    public static final String REASON_REJECTED_BY_LOCAL = "Rejected by local user";

    /**
     * Call Ended Locally meaning that user requested to ignore the incoming call, most probably for
     * causing busy to called party
     * @see IncomingCallInterface#ignoreCall()
     * @see #REASON_IGNORED_BY_LOCAL
     */
    public static final int IGNORED_BY_LOCAL = 9903;
    /**
     * @see #IGNORED_BY_LOCAL
     */
    public static final String REASON_IGNORED_BY_LOCAL = "Ignored by local user";

    /**
     * Call responded from another device, meaning that ringing for the call was cancelled and
     * another device remotely answered the call for wrtc client
     * @see #REASON_RESPONDED_FROM_ANOTHER_DEVICE
     * @see #RESPONDED_FROM_ANOTHER_DEVICE
     */
    public static final int RESPONDED_FROM_ANOTHER_DEVICE = 9904;
    /**
     * @see #RESPONDED_FROM_ANOTHER_DEVICE
     */
    public static final String REASON_RESPONDED_FROM_ANOTHER_DEVICE = "Responded from another device";
    /**
     * Call ended normally by remotely requested BYE operation, meaning that call is completed properly.
     * This occurs notified ending call to user, when  call is in-call state and remote party wish to end the call.
     * @see #REASON_SESSION_COMPLETED
     * @see #SESSION_COMPLETED
     */
    public static final int SESSION_COMPLETED = 9905;

    /**
     * @see #SESSION_COMPLETED
     */
    public static final String REASON_SESSION_COMPLETED = "Session completed";

    /**
     * Reason text for a failed transfer, listed among the ENDED reasons; it has no paired numeric
     * status code of its own here.
     */
    public static final String REASON_SESSION_FAILED = "Transfer Session failed";

    /**
     * Call has ended due to an error.
     */
    public static final int ENDED_BY_ERROR = 9906;
    /**
     * Reason texts that go with ENDED_BY_ERROR; one numeric code covers all of them, so only the
     * reason string tells them apart.
     */
    public static final String REASON_ENDED_BY_ERROR_GENERIC = "Error occurred";
    public static final String REASON_ENDED_BY_ERROR_AUDIT = "Audit could not be sent within interval";
    public static final String REASON_ENDED_BY_REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST = "Call does not exist on server";

    /**
     * Call Ended Locally meaning that user requested to end/hangup the call by using {@link CallInterface#unRegister}
     * This occurs when user try to unregister.
     * @see #REASON_ENDED_BY_UNREGISTER
     * @see #ENDED_BY_UNREGISTER
     */
    public static final int ENDED_BY_UNREGISTER = 9907;
    /**
     * @see #ENDED_BY_UNREGISTER
     */
    public static final String REASON_ENDED_BY_UNREGISTER = "Unregister cause call end";

    /**
     * Coarse call state reported to the application; the status code and reason fields give the
     * finer detail from the transport layer.
     */
    public static enum Type { /**
     * When emitted always contain the unregistered state of call and the assigned value will be
     * null. Operations on call is not possible in unregistered state, such as statistics of the
     * call later on.
     **/

        INITIAL,
        /**
         * When being notified this state, call will have the minimum status code which is 100 since info codes are not
         * notified
         */
        SESSION_PROGRESS,
        /**
         * When being notified this state, call will have the minimum status code which will be 200 since
         * it means that after ringing remote party answered and call started
         */
        IN_CALL,
        /**
         * When being notified this state, call will have the minimum status code which will be 180 since
         * it means that 180 ringing received from either remote or local party. By the time given {@link IncomingCallInterface}
         * has status {@link Type#RINGING}, conferences cannot be joined.
         */
        RINGING,
        /**
         * When being notified this state, call will have the minimum status code which will be 100 since
         * it means that 180 ringing received from either remote or local party
         */
        ON_HOLD,
        /**
         * When being notified this state, call will have the minimum status code which will be 100 since
         * it means that call is remotely held by remote party
         */
        REMOTELY_HELD,
        /**
         * When being notified this state, call will have the minimum status code which will be the 200 since
         * it means that the call is both locally and remotely hold
         */
        ON_DOUBLE_HOLD,
        /**
         * Joining state; carries no description of its own status code here.
         */
        JOINING,
        /**
         * When being notified this state, call will have status codes depending on reason of call.
         *
         * Reason may have and value and corresponding values are:
         * <li>{@link #REASON_ENDED_BY_LOCAL}</li>
         * <li>{@link #REASON_REJECTED_BY_LOCAL}</li>
         * <li>{@link #REASON_IGNORED_BY_LOCAL}</li>
         * <li>{@link #REASON_RESPONDED_FROM_ANOTHER_DEVICE}</li>
         * <li>{@link #REASON_SESSION_COMPLETED}</li>
         * <li>{@link #REASON_SESSION_FAILED} </li> for failed transfer requests
         * <li>{@link CallState#REASON_ENDED_BY_UNREGISTER}</li>
         * <li>
         * <p>
         * any other string value received from transport layer stack depending on internal state and operation completions. see following pdfs for reference for codes and reasons;
         * <a href="http://www.iana.org/assignments/sip-parameters/sip-parameters.xhtml">iana.org</a>
         * <a href="https://www.ietf.org/rfc/rfc3261">rfc3261</a>
         */
        ENDED,
        /**
         * When being notified this state, call will have minimum status code 100 since it is not possible to
         * have any info code from application. Dialing status code is notified after user start outgoing call with {@link OutgoingCallInterface#establishCall(boolean)}
         * and request is on the way to platform from application. actually if there is not any internal error, call will always start progressing and getting status codes
         * depending on transport status code, but for internal error such as 502 or 503, this call state will be notified.
         */
        DIALING,
        /**
         * Call is under answer process. When an answer is received for an outgoing call but not confirmed yet, then
         * call will be under the answer process. This state will be visible for client call object when exiting DIALING / SESSION PROGRESS state
         */
        ANSWERING,
        /**
         * When unknown call state received, this state will be assigned and same state will be notified to client.
         */
        UNKNOWN
    }

    /**
     * field name below should remain same as the WebRTC module,
     * since we are assigning them programmatically and there is not a strict enum list
     * to consume from module.
     */
    private Type type;

    /**
     * Transport or middleware status code, or one of the 99xx codes above for locally generated
     * states.
     */
    private int statusCode;
    /**
     * Never set to null or blank through setReason, which substitutes REASON_NOT_PROVIDED; the
     * public constructor stores the value as given.
     */
    private String reason;

    /**
     * Default call state for initial messaging purpose on methods
     * such as {@link CallApplicationListener#ignoreSucceed(IncomingCallInterface)}
     * For instance; ignore operation does not have a vitally important
     * notification for call state really, it works for declaring that call is dead in client
     * so any default value could be satisfying this case, except null
     */
    CallState()
    {
        // UNKNOWN with the "not provided" code and reason, so listeners never see a null state.
        this.type = Type.UNKNOWN;
        this.statusCode = STATUS_CODE_NOT_PROVIDED;
        this.reason = REASON_NOT_PROVIDED;
    }

    /**
     * Stores the arguments as given with no null or blank checks, unlike setType and setReason.
     */
    public CallState (Type newState, String reason, int statusCodeInt)
    {
        this.type = newState;
        this.statusCode = statusCodeInt;
        this.reason = reason;
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        // Whitespace-only reasons count as empty, so "  \t" is replaced by REASON_NOT_PROVIDED
        // just like null.
        this.reason = (reason == null || reason.replaceAll("\\s","").equals("")) ?
                REASON_NOT_PROVIDED :
                reason;
    }

    public int getStatusCode()
    {
        return statusCode;
    }
    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public Type getType()
    {
        return type;
    }

    public void setType(Type type)
    {
        // A null type is mapped to UNKNOWN so getType never returns null after this setter.
        this.type = type == null ? Type.UNKNOWN : type;
    }
}
