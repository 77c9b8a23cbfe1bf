package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.presence.PresenceActivity;
import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;

/**
 * PresenceSource
 */
public class PresenceSource implements com.welvovik.cpaas.mobile.presence.api.PresenceSource {

    @SerializedName("clientCorrelator")
    @Expose
    private String clientCorrelator;

    @SerializedName("duration")
    @Expose
    private int duration;

    @SerializedName("presence")
    @Expose
    private Presence presence;

    @SerializedName("resourceURL")
    @Expose
    private String resourceURL;

    /**
     * Transient, so Gson neither writes nor reads it; parsed sources need setPresenceActivity
     * called before getPresenceActivity returns non-null.
     */
    private transient PresenceActivity presenceActivity;
    /**
     * Create a presence source
     * @param userInfo The user
     * @param duration The presence duration
     * @param presenceActivity The presence activity
     */
    public PresenceSource (UserInfo userInfo, int duration, PresenceActivity presenceActivity) {
        // If the correlator lookup fails the constructor returns early, leaving duration 0 and
        // presence and presenceActivity null.
        try{
            clientCorrelator = Globals.getClientCorrelator(userInfo.getUserName());
        } catch(MobileException exp) {
            exp.printStackTrace();
            return;
        }
        this.duration = duration;
        presence = new Presence(presenceActivity);
        this.presenceActivity = presenceActivity;

        return;
    }

    /**
     * The source id
     * @return The source id
     */
    @Override
    public String getSourceId() {
        // The last path segment of resourceURL; throws if it is null, as on a locally built,
        // unsent source.
        String[] tmpArr = resourceURL.split("/");
        return tmpArr[tmpArr.length - 1];
    }

    /**
     * Retrieve the duration
     * @return The presence duration
     */
    @Override
    public int getDuration() {
        return duration;
    }

    /**
     * Retrieve the presence activity
     * @return The presence activity
     */
    @Override
    public PresenceActivity getPresenceActivity() {
        return presenceActivity;
    }

    /**
     * Set the presence activity
     */
    public void setPresenceActivity() {
        // Rebuilds the activity from the parsed presence field.
        presenceActivity = new PresenceActivity(presence);
    }
}
