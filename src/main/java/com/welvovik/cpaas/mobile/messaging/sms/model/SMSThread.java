package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class is a thread representation of a conversation using SMS
 */
public class SMSThread {
    /**
     * The local address of the user
     */
    @Expose
    @SerializedName("localAddress")
    private String localAddress;

    /**
     * The participants of this conversation
     */
    @Expose
    @SerializedName("remoteAddress")
    private String remoteAddress;

    /**
     * Contains the fields of the {@link SMSThreadDetails} class:
     * <li>Last message on this thread
     * <li>Number of messages in this thread
     * <li>First message date
     * <li>Last message date
     * <li>Last pull time
     */
    @Expose
    @SerializedName("threadDetails")
    private SMSThreadDetails threadDetails;

    /**
     * The REST API resource URL
     */
    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;


    /**
     * Gets the participants address
     * @return The address of the participants of this conversation
     */
    public String getRemoteAddress() {
        // Holds a single address string, despite the field being documented as the participants.
        return remoteAddress;
    }

    /**
     * Gets the thread details
     * @return The thread details
     */
    public SMSThreadDetails getThreadDetails() {
        // Null when the response has no "threadDetails" object; callers must check before reading
        // times or counts.
        return threadDetails;
    }

    /**
     * Sets the participants in this conversation
     *
     * @param remoteAddress - participants in this conversation
     */
    public void setRemoteAddress(String remoteAddress) {
        // Setters change only the local object; nothing here sends the change to the server.
        this.remoteAddress = remoteAddress;
    }

    /**
     * Gets the local address of the user
     */
    public String getLocalAddress() {
        // Null unless it was set by Gson or by setLocalAddress.
        return localAddress;
    }

    /**
     * Sets the local address of the user
     * @param localAddress The local address of the user
     */
    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    /**
     * Gets the REST API resourceURL
     */
    public String getResourceURL() {
        return resourceURL;
    }

    /**
     * Sets the REST API resourceURL
     * @param resourceURL The REST API resourceURL
     */
    public void setResourceURL(String resourceURL) {
        this.resourceURL = resourceURL;
    }

}
