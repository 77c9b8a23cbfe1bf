/*
 * Represents an SMS conversation with one participant from one local address; the fields it uses
 * live in AbstractConversation. Sending goes through SMSServiceImpl, which is handed the
 * conversation's participant and local address.
 */
package com.welvovik.cpaas.mobile.messaging.sms;

import com.welvovik.cpaas.mobile.messaging.AbstractConversation;
import com.welvovik.cpaas.mobile.messaging.api.MessagingCallback;
import com.welvovik.cpaas.mobile.messaging.api.OutboundMessage;
import com.welvovik.cpaas.mobile.messaging.sms.api.SMSConversation;

import java.io.Serializable;

public class SMSConversationImpl extends AbstractConversation implements SMSConversation, Serializable{

	/**
	 * Package-private, so only code in the sms package can create conversations; it must pass an
	 * SMSServiceImpl because send casts the service back to it.
	 */
	SMSConversationImpl(SMSServiceImpl smsService, String participant, String localAddress) {
		super(smsService, participant, localAddress);
	}

    /**
     * Calls the base constructor first, then overwrites the inherited timing fields, last text and
     * length with the values given.
     */
    SMSConversationImpl(SMSServiceImpl smsService, String participant,
                        String localAddress, long firstMessageTime, long lastMessageTime, long lastReceivedMessageTime, long lastPullTime, String lastText, int length) {
        super(smsService, participant, localAddress);
        this.firstMessageTime = firstMessageTime;
        this.lastMessageTime = lastMessageTime;
        this.lastReceivedMessageTime = lastReceivedMessageTime;
        this.lastPullTime = lastPullTime;
        this.lastText = lastText;
        this.length = length;
    }

    /**
     * The message must be the concrete com.welvovik.cpaas.mobile.messaging.OutboundMessage; any
     * other implementation of the api interface makes the cast throw ClassCastException.
     */
    @Override
	public void send(OutboundMessage message, MessagingCallback callback) {
        ((SMSServiceImpl) service).send(participant, localAddress, (com.welvovik.cpaas.mobile.messaging.OutboundMessage) message, callback);
	}

}
