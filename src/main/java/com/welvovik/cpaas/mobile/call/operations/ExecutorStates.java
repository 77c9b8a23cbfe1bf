/*
 * Phases an operation executor can be in; EndCallOperation checks for SENDING_REST.
 */
package com.welvovik.cpaas.mobile.call.operations;

public enum ExecutorStates {
    
    IDLE,
    CREATING_OFFER,
    SENDING_REST,
    WAITING_RESPOND_CALL_UPDATE,
    SETTING_ANSWER,
    PROCESSING_ROLLBACK,
    EXECUTING_OPERATION,
    SETTING_REMOTE_OFFER,
    CREATING_ANSWER
    
}
