package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * PersonOverridingWillingness
 */
public class PersonOverridingWillingness{

    /**
     * Holds the single string written under "overridingWillingnessValue".
     */
    @SerializedName("overridingWillingnessValue")
    @Expose
    private String overridingWillingnessValue;

    /**
     * The overriding will values
     * @param overridingWillingnessValue The overriding will value
     */
    PersonOverridingWillingness(String overridingWillingnessValue){
        // Stored as given; null is allowed and dropped from the JSON.
        this.overridingWillingnessValue = overridingWillingnessValue;
    }

    /**
     * The overriding will value
     * @return The overriding will value
     */
    public String getOverridingWillingnessValue() {
        return overridingWillingnessValue;
    }

    /**
     * The overriding will
     * @param overridingWillingnessValue new overriding will
     */
    public void setOverridingWillingnessValue (String overridingWillingnessValue){
        this.overridingWillingnessValue = overridingWillingnessValue;
    }
}
