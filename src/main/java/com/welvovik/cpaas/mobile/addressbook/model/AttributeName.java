/*
 * Gives each known contact attribute the exact name string used in attribute entries, which
 * AttributeList compares for lookup and removal.
 */
package com.welvovik.cpaas.mobile.addressbook.model;

/**
 * Enum of a few possible attribute names used in AddressBook contacts.
 */

public enum AttributeName {
    PRIMARY_CONTACT("primaryContact"),
    NAME("name"),
    FIRST_NAME("firstName"),
    LAST_NAME("lastName"),
    EMAIL_ADDRESS("emailAddress"),
    BUSINESS_PHONE_NUMBER("businessPhoneNumber"),
    HOME_PHONE_NUMBER("homePhoneNumber"),
    MOBILE("mobile"),
    FAX("fax"),
    PAGER("pager"),
    PHOTO_URL("photoURL"),
    CONFERENCE_URL("conferenceURL"),
    BUDDY("buddy");

    private final String text;

    AttributeName(String text) {
        this.text = text;
    }

    /**
     * Returns the entry name, e.g. FIRST_NAME gives "firstName", not the constant's name.
     */
    @Override
    public String toString() {
        return text;
    }

}
