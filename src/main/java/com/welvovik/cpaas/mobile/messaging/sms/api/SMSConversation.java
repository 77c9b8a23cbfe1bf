package com.welvovik.cpaas.mobile.messaging.sms.api;

import com.welvovik.cpaas.mobile.messaging.api.Conversation;

/**
 * Represents the single SMS conversation between 2 parties
 */
public interface SMSConversation extends Conversation {

}
