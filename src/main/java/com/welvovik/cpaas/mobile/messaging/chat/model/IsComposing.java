package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * isComposing object.
 */
public class IsComposing {

    /**
     * The JSON keys "contenttype" and "lastactive" are all lowercase.
     */
    @Expose
    @SerializedName("contenttype")
    private String contentType;

    @Expose
    @SerializedName("refresh")
    private String refresh;

    @Expose
    @SerializedName("state")
    private String state;

    /**
     * A long, matching the System.currentTimeMillis value set in the constructor.
     */
    @Expose
    @SerializedName("lastactive")
    private long  lastActive;

    @Expose
    @SerializedName("senderAddress")
    private String senderAddress;

    @Expose
    @SerializedName("x-destinationAddress")
    private String xDestinationAddress;

    @Expose
    @SerializedName("x-type")
    private String xType;

    /**
     * Constructor.
     *
     * @param isComposing
     */
    public IsComposing(boolean isComposing) {
        // The constructor fills only the indicator fields; senderAddress, destination and type
        // stay null until Gson sets them on parsed data.
        this.contentType = "text/plain";
        // Sent as the string "90", not a number.
        this.refresh = "90";
        // true maps to "active" and false maps to "idle".
        this.state = (isComposing) ? "active" : "idle";
        // Set to the creation time in milliseconds since the epoch.
        this.lastActive = System.currentTimeMillis();
    }

    /**
     * getter
     * @return Return contentType parameter.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * getter
     * @return Return refresh parameter.
     */
    public String getRefresh() {
        return refresh;
    }

    /**
     * getter
     * @return Return state parameter.
     */
    public String getState() {
        return state;
    }

    /**
     * getter
     * @return Return lastActive parameter.
     */
    public long getLastActive() {
        return lastActive;
    }

    /**
     * getter
     * @return Return senderAddress parameter.
     */
    public String getSenderAddress() {
        return senderAddress;
    }

    /**
     * getter
     * @return Return xDestinationAddress parameter.
     */
    public String getxDestinationAddress() {
        return xDestinationAddress;
    }

    /**
     * getter
     * @return Return xType parameter.
     */
    public String getxType() {
        return xType;
    }
}
