/*
 * Stand-in server area: presence sources, lists and list subscriptions. Part of the stand-in for the platform's server.
 */
package com.welvovik.cpaas.stub;

final class Presence {

    private Presence() {
    }

    static void register(StubServer server) {
    }
}
