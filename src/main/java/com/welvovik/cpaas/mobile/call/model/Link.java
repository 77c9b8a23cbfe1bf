package com.welvovik.cpaas.mobile.call.model;

/**
 * The link of a call notification; its href is the session's URL.
 */
public class Link extends com.welvovik.cpaas.mobile.messaging.chat.model.Link {
}
