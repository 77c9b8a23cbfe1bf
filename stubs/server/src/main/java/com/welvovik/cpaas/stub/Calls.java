/*
 * Stand-in server area: WebRTC call sessions and TURN credentials. Part of the stand-in for the platform's server.
 */
package com.welvovik.cpaas.stub;

final class Calls {

    private Calls() {
    }

    static void register(StubServer server) {
    }
}
