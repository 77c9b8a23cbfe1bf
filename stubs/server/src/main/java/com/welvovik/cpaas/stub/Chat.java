/*
 * Stand-in server area: 1:1 and group chat and file transfer. Part of the stand-in for the platform's server.
 */
package com.welvovik.cpaas.stub;

final class Chat {

    private Chat() {
    }

    static void register(StubServer server) {
    }
}
