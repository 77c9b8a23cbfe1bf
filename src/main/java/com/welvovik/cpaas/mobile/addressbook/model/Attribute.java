package com.welvovik.cpaas.mobile.addressbook.model;

import com.welvovik.cpaas.mobile.messaging.chat.model.NameValuePair;

/**
 * One attribute of a contact, such as {"name": "firstName", "value": "Bob"}.
 */
public class Attribute extends NameValuePair {

    /**
     * Stores name.toString() as the name; a null name throws NullPointerException.
     */
    public Attribute(AttributeName name, String value) {
        super(name.toString(), value);
    }
}
