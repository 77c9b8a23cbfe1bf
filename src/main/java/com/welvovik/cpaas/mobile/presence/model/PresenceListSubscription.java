package com.welvovik.cpaas.mobile.presence.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;

/**
 * PresenceListSubscription
 */
public class PresenceListSubscription {

    /**
     * Request body for a list subscription; resourceURL and x-expires are filled from the server
     * reply.
     */
    @SerializedName("callbackReference")
    @Expose
    private CallbackReference callbackReference;

    @SerializedName("clientCorrelator")
    @Expose
    private String clientCorrelator;

    @SerializedName("duration")
    @Expose
    private int duration;

    @SerializedName("presenceListId")
    @Expose
    private String presenceListId;

    @SerializedName("resourceURL")
    @Expose
    private String resourceURL;

    @SerializedName("x-expires")
    @Expose
    private int expiration;

    /**
     * The presence list subscription
     * @param userInfo The user
     * @param duration The duration
     */
    public PresenceListSubscription(UserInfo userInfo, int duration){
        // The callback key is the second-to-last path segment of the channel URL: "/a/KEY/b" gives
        // "KEY". Fewer than two segments throw ArrayIndexOutOfBoundsException.
        String currURL = userInfo.getWebSocketChannelUrl();
        String[] tmpArr = currURL.split("/");
        String key = tmpArr[tmpArr.length - 2];
        callbackReference = new CallbackReference(key);

        try{
            // When this fails the stack trace is printed and clientCorrelator stays null, but the
            // duration is still set.
            clientCorrelator = Globals.getClientCorrelator(userInfo.getUserName());
        } catch(MobileException exp) {
            exp.printStackTrace();
        }
        this.duration = duration;
    }

    /**
     * The duration
     * @return The duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * The expiration
     * @return The expiration
     */
    public int getExpiration(){
        return expiration;
    }

    /**
     * The presence list id
     * @return The id
     */
    public String getPresenceListId() {
        return presenceListId;
    }

    /**
     * Get the subscription key
     * @return The last segment of the resource URL
     */
    public String getKey() {
        // The last path segment of resourceURL; throws if the subscription was never read from a
        // reply.
        String[] tmp =  resourceURL.split("/");
        return tmp[tmp.length - 1];
    }
}
