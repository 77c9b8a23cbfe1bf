/*
 * Entry point that builds an outbound message from plain text.
 */
package com.welvovik.cpaas.mobile.messaging.api;

public interface MessagingService {

    OutboundMessage createMessage(String text);
}
