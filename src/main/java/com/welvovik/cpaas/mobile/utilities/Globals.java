package com.welvovik.cpaas.mobile.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvovik.cpaas.mobile.utilities.exception.MobileException;

import java.util.UUID;

/**
 * This common class contains the global operations for the Mobile SDK
 */
public final class Globals {

    /** Key for accessing preferences */
    private static final String PREF_CLIENT_CORRELATOR="PREF_CLIENT_CORRELATOR";

    /** This static field is used to keep reference to application context */
    private static Context applicationContext;

    /** Contains the phone's unique ID */
    public static String uniqueID = null;

    /**
     * This static method is used to setup application context
     *
     * @param context used to represent application context
     */
    public static void setApplicationContext(Context context){
        Globals.applicationContext = context;
    }

    /**
     * This static method is used to retrieve application context
     *
     * @return application context as a Context instance
     */
    public static Context getApplicationContext() {
        if(Globals.applicationContext == null){
            // This assigns the field to itself, so a null context stays null until
            // setApplicationContext is called.
            Globals.applicationContext = applicationContext;
        }
        return Globals.applicationContext;
    }

    /**
     * This static method builds the client correlator from the phone's unique ID and the given username
     *
     * @param username the user name appended to the unique ID
     * @return the client correlator containing only letters and digits
     */
    public static synchronized String getClientCorrelator(String username) throws MobileException {
        String id = getUniqueID() + username;
        // Strips everything except ASCII letters and digits, so the UUID dashes and any symbols in
        // the username are dropped.
        return id.replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * This method returns the device's unique ID
     * @return the uniqueID
     */
    static synchronized public String getUniqueID() {

        // The ID is cached in memory after the first lookup; the preference is read at most once
        // per process.
        if (uniqueID == null) {
            // Needs setApplicationContext to have been called first; otherwise the context is null
            // and this throws.
            SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(
                    PREF_CLIENT_CORRELATOR, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_CLIENT_CORRELATOR, null);

            // A fresh random UUID is generated only on first run and saved, so the same ID is
            // returned across restarts.
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_CLIENT_CORRELATOR, uniqueID);
                // apply() writes asynchronously; the in-memory value is already set, so this call
                // returns it at once.
                editor.apply();
            }
        }
        return uniqueID;
    }

}
