package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.PresenceActivity;
import com.welvovik.cpaas.mobile.utilities.services.PresenceEnums;

/**
 * Person
 */
public class Person {

    /**
     * Gson maps the hyphenated JSON key "overriding-willingness" onto this field.
     */
    @SerializedName("overriding-willingness")
    @Expose
    private PersonOverridingWillingness overridingWillingness;

    @SerializedName("activities")
    @Expose
    private PersonActivities activities;

    /**
     * The person
     * @param activityValue The activity value
     * @param overridingWillingnessValue The overriding willingness value
     */
    Person (String activityValue, String overridingWillingnessValue) {
        overridingWillingness = new PersonOverridingWillingness(overridingWillingnessValue);
        activities = new PersonActivities(activityValue);
    }

    /**
     * The person
     * @param newActivity The new activity
     */
    Person(PresenceActivity newActivity) {
        // The activity's presence state supplies the raw activity value, and its status becomes
        // the overriding willingness.
        PresenceEnums activityValue = newActivity.getPresenceState();

        overridingWillingness = new PersonOverridingWillingness(newActivity.getStatus());
        // Throws NullPointerException if getPresenceState returns null, since getRaw is called on
        // it.
        activities = new PersonActivities(activityValue.getRaw(), newActivity.getOther());
    }

    /**
     * The activity value
     * @return The activity value
     */
    public String getActivityValue(){
        // Both nested objects are set by either constructor; a Person built by Gson with the key
        // missing leaves them null and these calls throw.
        return activities.getActivityValue();
    }

    /**
     * The activity other
     * @return The activity other
     */
    public String getActivityOther() {
        return activities.getActivityOther();
    }

    /**
     * The activity other
     * @param other The new activity other
     */
    public void setActivityOther(String other) {
        activities.setActivityOther(other);
    }

    /**
     * The overriding will value
     * @return The overriding will value
     */
    public String getOverridingWillingnessValue() {
        return overridingWillingness.getOverridingWillingnessValue();
    }

    /**
     * Set the overriding will value
     * @param overridingWillingnessValue The new value for overriding will
     */
    public void setOverridingWillingnessValue(String overridingWillingnessValue) {
        overridingWillingness.setOverridingWillingnessValue(overridingWillingnessValue);
    }
}
