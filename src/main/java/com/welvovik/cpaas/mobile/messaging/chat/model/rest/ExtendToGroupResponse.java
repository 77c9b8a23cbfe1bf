/*
 * Response body for extending to a group; Gson reads "groupChatSessionInformation" into the field,
 * and the getter returns null if the key is absent.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.GroupChatSessionInformation;

public class ExtendToGroupResponse {
    @SerializedName("groupChatSessionInformation")
    @Expose
    private GroupChatSessionInformation groupChatSessionInformation;

    public GroupChatSessionInformation getGroupChatSessionInformation() {
        return groupChatSessionInformation;
    }
}
