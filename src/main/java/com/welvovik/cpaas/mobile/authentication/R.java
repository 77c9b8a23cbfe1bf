package com.welvovik.cpaas.mobile.authentication;

public final class R {
    public static final class string{
        static public int app_name = 2132082689;
    }
}
