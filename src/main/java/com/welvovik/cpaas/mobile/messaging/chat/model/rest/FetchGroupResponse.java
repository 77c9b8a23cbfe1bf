/*
 * Response body for fetching one group; the GroupChatSessionInformation is read from
 * "groupChatSessionInformation", the same key that CreateGroupResponse and ExtendToGroupResponse
 * use.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.GroupChatSessionInformation;

public class FetchGroupResponse {

    @SerializedName("groupChatSessionInformation")
    @Expose
    private GroupChatSessionInformation groupChatSessionInformation;

    public GroupChatSessionInformation getGroupChatSessionInformation(){
        return groupChatSessionInformation;
    }
}
