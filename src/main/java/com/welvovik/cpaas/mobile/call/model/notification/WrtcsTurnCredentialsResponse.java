/*
 * Gson-mapped TURN credential set with a username, a password and an expires value; invitation
 * notifications and Turn.Response read it.
 */
package com.welvovik.cpaas.mobile.call.model.notification;

import com.google.gson.annotations.Expose;

public class WrtcsTurnCredentialsResponse {

    @Expose
    private String username;

    @Expose
    private String password;

    /**
     * Stored as a raw long; this class does not fix its unit.
     */
    @Expose
    private long expires;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public long getExpires() {
        return expires;
    }

    @Override
    public String toString() {
        return getUsername() + " " + getPassword() + " " + getExpires();
    }
}
