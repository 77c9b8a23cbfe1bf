package com.welvovik.cpaas.mobile.utilities.webrtc;

/** Enumeration of change listener key values */
public enum ChangeListenerKey {
    /**Observe caller address changes*/
    CALLER_ADDRESS("callerAddress"),

    /**Observe callee address changes*/
    CALLEE_ADDRESS("calleeAddress");

    /**
     * toString returns the lowercase key, e.g. "callerAddress", not the constant name.
     */
    private String stringValue;
    ChangeListenerKey(String value) {
        this.stringValue = value;
    }

    @Override public String toString() {
        return this.stringValue;
    }
}
