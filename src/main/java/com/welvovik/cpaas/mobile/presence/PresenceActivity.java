package com.welvovik.cpaas.mobile.presence;

import com.welvovik.cpaas.mobile.presence.model.Presence;
import com.welvovik.cpaas.mobile.utilities.services.PresenceEnums;

/**
 * A class using which the presence state of a presentity was set.
 */
public class PresenceActivity implements com.welvovik.cpaas.mobile.presence.api.PresenceActivity {
    /**
     * The defaults stay in place when an activity value matches none of the known activities.
     */
    private PresenceEnums state = PresenceEnums.UNKNOWN;
    private String other = null;
    private String status = "Closed";

    /**
     * Instantiates a new Presence activity.
     */
    public PresenceActivity() {
        state = PresenceEnums.AVAILABLE;
        status = state.getStatus();
    }

    /**
     * Instantiates a new Presence activity from a presence object.
     * @param presence the presence object
     */
    public PresenceActivity(Presence presence) {
        // If no activity matches the raw value, the state stays UNKNOWN. The status is taken from
        // the overriding willingness value, not from the state.
        String activityValue = presence.getActivityValue();
        String other = presence.getActivityOther();
        String overridingWillingnessValue = presence.getOverridingWillingnessValue();

        for (PresenceEnums p : PresenceEnums.getActivities()) {
            if(p.getRaw().equals(activityValue)){
                state = p;
                break;
            }
        }
        this.other = other;
        this.status = overridingWillingnessValue;
    }

    /**
     * Instantiates a new Presence activity.
     *
     * @param state the state
     */
    public PresenceActivity(PresenceEnums state) {
        this.state = state;
        this.status = state.getStatus();
    }

    /**
     * Instantiates a new Presence activity from the activity values.
     * @param activityValue the activity value
     * @param other the other
     * @param overridingWillingnessValue the willingness value sent as status value of the activity
     */
    public PresenceActivity(String activityValue, String other, String overridingWillingnessValue) {
        for (PresenceEnums p : PresenceEnums.getActivities()) {
            if(p.getRaw().equals(activityValue)){
                state = p;
                break;
            }
        }
        this.other = other;
        this.status = overridingWillingnessValue;
    }

    @Override
    public String getActivity() {
        // For OTHER, the activity text comes from the free-form other field, which can be null.
        if (this.state == PresenceEnums.OTHER) {
            return other;
        } else {
            return state.getActivity();
        }
    }

    @Override
    public PresenceEnums getPresenceState(){
        return this.state;
    }

    /**
     * Gets other.
     *
     * @return the other
     */
    public String getOther() {
        return other;
    }

    /**
     * Set what other refers to. It is returned as the activity when the state is OTHER.
     *
     * @param value the value
     */
    public void setOther(String value) {
        this.other = value;
    }

    @Override
    public String getStatus() {
        return status;
    }

    /**
     * set the status field of the activity.
     *
     * @param value the value
     */
    public void setStatus(String value) {
        this.status = value;
    }
}
