package com.welvovik.cpaas.mobile.messaging.api;

/**
 * this interface contains the message details for sending to the other side.
 */
public interface OutboundMessage extends Message {

}
