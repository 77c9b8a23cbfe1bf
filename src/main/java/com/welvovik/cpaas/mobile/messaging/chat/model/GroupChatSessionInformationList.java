/*
 * Wraps the groupChatSessionInformation array of a JSON response. getGroups returns the parsed
 * GroupChatSessionInformation objects, or null when the key is missing.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * GroupChatSessionInformation description format.
 */
public class GroupChatSessionInformationList {

    @Expose
    @SerializedName("groupChatSessionInformation")
    private List<GroupChatSessionInformation> groupChatSessions;

    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;

    /**
     * Getter
     * @return
     */
    public List<GroupChatSessionInformation> getGroups() {
        return groupChatSessions;
    }
}
