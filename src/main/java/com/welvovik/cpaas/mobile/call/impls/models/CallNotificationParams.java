package com.welvovik.cpaas.mobile.call.impls.models;

/**
 * Caller and callee display details from a call notification. Any of the three may be null when
 * the payload omits the matching sub-key.
 */
public class CallNotificationParams {

    private String callerDisplayNumber;
    private String callerName;
    private String calleeDisplayNumber;


    /**
     * public constructor.
     */
    public CallNotificationParams() {
    }


    /**
     * public constructor.
     *
     * @param callerDisplayNumber caller display number
     * @param callerName          caller name
     * @param calleeDisplayNumber callee display number
     */
    public CallNotificationParams(String callerDisplayNumber, String callerName, String calleeDisplayNumber) {
        this.callerDisplayNumber = callerDisplayNumber;
        this.callerName = callerName;
        this.calleeDisplayNumber = calleeDisplayNumber;
    }


    /**
     * Getter for callerDisplayNumber
     *
     * @return caller display number
     */
    public String getCallerDisplayNumber() {
        return callerDisplayNumber;
    }


    /**
     * Sets callerDisplayNumber
     *
     * @param callerDisplayNumber sets callerDisplayNumber
     */
    public void setCallerDisplayNumber(String callerDisplayNumber) {
        this.callerDisplayNumber = callerDisplayNumber;
    }


    /**
     * Getter for callerName
     *
     * @return caller name
     */
    public String getCallerName() {
        return callerName;
    }


    /**
     * Setter for callerName
     *
     * @param callerName the caller name
     */
    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }


    /**
     * Gets callee display number
     *
     * @return callee display number
     */
    public String getCalleeDisplayNumber() {
        return calleeDisplayNumber;
    }


    /**
     * Sets callee display number
     *
     * @param calleeDisplayNumber callee display number
     */
    public void setCalleeDisplayNumber(String calleeDisplayNumber) {
        this.calleeDisplayNumber = calleeDisplayNumber;
    }


    /**
     * The label in this text reads CallDispositionParams, not this class's name. Keep that in mind
     * when searching logs for these values.
     */
    @Override
    public String toString() {
        return "CallDispositionParams [callerDisplayNumber=" + callerDisplayNumber + ", callerName=" + callerName
                + ", calleeDisplayNumber=" + calleeDisplayNumber + "]";
    }
}
