/*
 * Eagerly created ThreadDispatcher for messaging work, shared through getInstance; the constructor
 * is package-private, not private.
 */
package com.welvovik.cpaas.mobile.messaging;

import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadDispatcher;

public class MessagingThreadDispatcher extends ThreadDispatcher {

	private final static MessagingThreadDispatcher instance = new MessagingThreadDispatcher();
	
	MessagingThreadDispatcher(){
		
	}

	public static MessagingThreadDispatcher getInstance() {
		return instance;
	}

}
