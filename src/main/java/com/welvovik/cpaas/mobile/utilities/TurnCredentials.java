/*
 * Holds TURN credentials and stamps them with an absolute expiry time when built. The constructor
 * stores the relative period first, then computes the expiry from the current clock, so the expiry
 * is fixed at construction and never recomputed.
 */
package com.welvovik.cpaas.mobile.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TurnCredentials {

    private String username;
    private String password;
    private long expiryPeriod;
    private long expireDate;
    private String formattedExpireDate;

    public TurnCredentials(String username, String password, long expiryPeriod) {
        this.username = username;
        this.password = password;
        this.expiryPeriod = expiryPeriod;
        setTurnCredentialExpireDate();
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public long getTurnCredentialsExpiryPeriod() {
        return expiryPeriod;
    }

    private void setTurnCredentialExpireDate() {
        // The period is in seconds and is turned into milliseconds: a period of 3600 made at clock
        // time T gives T + 3600000, one hour later.
        expireDate = System.currentTimeMillis() + (expiryPeriod*1000);

        // The readable copy uses the device's default locale and time zone, so the same instant
        // can print differently across devices; only toString shows it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(expireDate);
        formattedExpireDate = simpleDateFormat.format(calendar.getTime());
    }

    public long getExpireDate() {
        return expireDate;
    }

    @Override
    public String toString() {
        return "Username: "+username+
                " Password: " +password+
                " Expiry period: " +expiryPeriod+
                " Expiry date millisecond: "+expireDate+
                " Parsed expiry date: "+formattedExpireDate;
    }
}
