package com.welvovik.cpaas.mobile.presence;

/**
 * Android resource class.
 */
public final class R {
    /** Android resource class. */
    public static final class string {
        public static int app_name = 2132082689;

    }

}
