/*
 * Stand-in server area: SMS threads and messages. Part of the stand-in for the platform's server.
 */
package com.welvovik.cpaas.stub;

final class Sms {

    private Sms() {
    }

    static void register(StubServer server) {
    }
}
