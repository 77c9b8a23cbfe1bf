package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * PersonActivities
 */
public class PersonActivities {

    /**
     * Serialized as "activityValue"; "other" carries free text that goes with the value.
     */
    @SerializedName("activityValue")
    @Expose
    private String activityValue;

    @SerializedName("other")
    @Expose
    private String other;

    /**
     * The activity value
     * @param activityValue The activity value
     */
    PersonActivities(String activityValue){
        // Leaves other null, so Gson omits it when writing.
        this.activityValue = activityValue;
    }

    /**
     * The activities
     * @param activityValue The activity value
     * @param other The activity data
     */
    PersonActivities(String activityValue, String other) {
        this.activityValue = activityValue;
        this.other = other;
    }

    /**
     * The activity value
     * @return The activity value
     */
    public String getActivityValue() {
        return activityValue;
    }

    /**
     * The activity value
     * @param activityValue The new activity value
     */
    public void setActivityValue (String activityValue){
        this.activityValue = activityValue;
    }

    /**
     * Getter and setter for the "other" JSON field.
     */
    public String getActivityOther() {
        return other;
    }
    public void setActivityOther(String other) {
        this.other = other;
    }

}
