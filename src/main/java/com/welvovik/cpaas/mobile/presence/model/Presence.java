package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.PresenceActivity;

/**
 * JSON wrapper whose only field is "person"; every accessor below forwards to that Person.
 */
public class Presence {

    @SerializedName("person")
    @Expose
    private Person person;

    /**
     * The presence
     * @param activityValue The activity value
     * @param overridingWillingnessValue The overriding willingness value
     */
    Presence(String activityValue, String overridingWillingnessValue) {
        // Both constructors always create the Person, so the delegating methods are non-null only
        // for objects built here; one parsed without "person" throws on access.
        person = new Person(activityValue, overridingWillingnessValue);
    }

    /**
     * Thie presence with presence activity provided
     * @param newActivity The new activity
     */
    Presence(PresenceActivity newActivity) {
        // Builds the Person from a PresenceActivity, so the state and status travel in the JSON
        // body.
        person = new Person(newActivity);
    }

    /**
     * The person
     * @return The person
     */
    public Person getPerson() {
        return person;
    }

    /**
     * The activity value
     * @return The activity value
     */
    public String getActivityValue() {
        return person.getActivityValue();
    }

    /**
     * The activity other
     * @return The activity other
     */
    public String getActivityOther() {
        return person.getActivityOther();
    }

    /**
     * The activity other
     * @param other The other
     */
    public void setActivityOther(String other) {
        person.setActivityOther(other);
    }

    /**
     * The overriding willingness value
     * @return The overriding willingness value
     */
    public String getOverridingWillingnessValue() {
        return person.getOverridingWillingnessValue();
    }

    /**
     * The overriding willingness value
     * @param overridingWillingnessValue The new willingness value
     */
    public void setOverridingWillingnessValue(String overridingWillingnessValue) {
        person.setOverridingWillingnessValue(overridingWillingnessValue);
    }
}
