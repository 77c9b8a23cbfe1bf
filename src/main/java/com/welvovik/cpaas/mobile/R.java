package com.welvovik.cpaas.mobile;

public final class R {

    public static final class string {
        /**
         * String resource id for the application name.
         */
        public static int app_name = 0x7f150001;
    }
}
