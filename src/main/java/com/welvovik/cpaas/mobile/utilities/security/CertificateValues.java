package com.welvovik.cpaas.mobile.utilities.security;

import java.io.File;

/**
 * Represents certificate values for the 2-way handshake
 */

public class CertificateValues {

    /**
     * All four fields are public and mutable with no defaults, so every one is null until the
     * caller assigns it.
     */
    public File KEY_STORE_FILE;
    public String STORE_TYPE;
    public String KEY_PASSWORD;
    public String STORE_PASSWORD;
}
