/*
 * Maps each DTLS role to its lowercase SDP setup string. toString returns that string, and
 * fromString reverses it with a linear, case-sensitive search that returns null for unknown or
 * null input.
 */
package com.welvovik.cpaas.mobile.core.webrtc;

public enum DTLSRole {
    ACTPASS ("actpass"),
    ACTIVE ("active"),
    PASSIVE ("passive"),
    HOLDCONN ("holdconn");

    private String role;

    DTLSRole(String role) {
        this.role = role;
    }

    @Override
    public String toString() {
        return this.role;
    }

    public static DTLSRole fromString(String string) {
        for (DTLSRole role:values()) {
            if( role.toString().equals(string)) {
                return role;
            }
        }
        return null;
    }
}
