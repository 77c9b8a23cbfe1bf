/*
 * Keeps a single eagerly built instance reachable through getInstance; the class holds no state
 * and has no other behaviour.
 */
package com.welvovik.cpaas.mobile.addressbook;

public class AddressBookThreadDispatcher {

    private static final AddressBookThreadDispatcher instance = new AddressBookThreadDispatcher();
    
    @SuppressWarnings("PMD.UnnecessaryConstructor")
    AddressBookThreadDispatcher() { }

    public static AddressBookThreadDispatcher getInstance() {
        return instance;
    }
}
