/*
 * Stand-in server area: address book contacts and lists, and the directory. Part of the stand-in for the platform's server.
 */
package com.welvovik.cpaas.stub;

final class AddressBook {

    private AddressBook() {
    }

    static void register(StubServer server) {
    }
}
