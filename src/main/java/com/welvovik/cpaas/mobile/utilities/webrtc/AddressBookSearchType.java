package com.welvovik.cpaas.mobile.utilities.webrtc;

/**Enumeration of address book search types
 *
 */
public enum AddressBookSearchType
    {
        /**
         * The values are string digits, not ordinals, so reordering constants doesn't change what
         * getValue() returns.
         */
        FIRSTNAME("1"),
        LASTNAME("2"),
        NAME("3"),
        PHONENUMBER("4"),
        USERNAME("5");

        private final String value;

        AddressBookSearchType(String newValue) {
            value = newValue;
        }

        public String getValue() {
            return value;
        }
    }
