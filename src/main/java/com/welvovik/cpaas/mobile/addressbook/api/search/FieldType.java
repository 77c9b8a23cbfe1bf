package com.welvovik.cpaas.mobile.addressbook.api.search;

/**Enumeration of address book search types
 *
 */
public enum FieldType
    {
        /**
         * The value is the field's name in a search query; toString() returns it.
         */
        FIRSTNAME("firstName"),
        LASTNAME("lastName"),
        NAME("name"),
        PHONENUMBER("phoneNumber"),
        USERNAME("userName");

        private final String value;

        FieldType(String newValue) {
            value = newValue;
        }

        public String getValue() {
            return value;
        }

        /**
         * Overridden so a constant goes straight into a query string, e.g. PHONENUMBER prints as
         * "phoneNumber", not its constant name.
         */
        @Override
        public String toString() {
            return value;
        }
    }
