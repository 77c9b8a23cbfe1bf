/*
 * Response body for group creation; Gson maps the "groupChatSessionInformation" object onto the
 * field, which stays null when the key is missing.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.GroupChatSessionInformation;

public class CreateGroupResponse {
    @SerializedName("groupChatSessionInformation")
    @Expose
    private GroupChatSessionInformation groupChatSessionInformation;

    public GroupChatSessionInformation getGroupChatSessionInformation() {
        return groupChatSessionInformation;
    }
}
