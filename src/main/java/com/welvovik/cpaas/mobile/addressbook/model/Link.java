package com.welvovik.cpaas.mobile.addressbook.model;

/**
 * A contact's link, such as its membership of an address book list.
 */
public class Link extends com.welvovik.cpaas.mobile.messaging.chat.model.Link {

    /**
     * Argument order is href first, then rel.
     */
    public Link(String href, String rel) {
        super(href, rel);
    }
}
