package com.welvovik.cpaas.mobile.rest;

/**
 * SDK default/sample implementation of Android Resource file
 *
 *
 */
public final class R {

    /**
     * SDK sample sring resource
     */
    public static final class string {
        /**
         * Android notification app name
         */
        public static int app_name = 0x7f150001;
    }
}
