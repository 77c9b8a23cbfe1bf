package com.welvovik.cpaas.mobile.messaging.api;

/**
 * this interface contains the message details send from the other side.
 */
public interface InboundMessage extends Message {

}
