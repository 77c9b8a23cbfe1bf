package com.welvovik.cpaas.mobile.rest;

/**
 * One name and value: a header or a query parameter.
 */
public class RestParameter {

    private final String name;
    private final String value;

    public RestParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
