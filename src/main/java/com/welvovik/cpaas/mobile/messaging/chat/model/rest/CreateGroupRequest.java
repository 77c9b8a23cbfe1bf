/*
 * Request body for creating a group chat: the four constructor strings are passed to
 * GroupChatSessionInformation and written under "groupChatSessionInformation".
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.GroupChatSessionInformation;

public class CreateGroupRequest {
    @SerializedName("groupChatSessionInformation")
    @Expose
    private GroupChatSessionInformation groupChatSessionInformation;

    /**
     * Subject, image, name and type map by position onto the GroupChatSessionInformation
     * constructor, so swapping two arguments swaps their JSON fields.
     */
    public CreateGroupRequest(String subject, String image, String name, String type) {
        this.groupChatSessionInformation = new GroupChatSessionInformation(subject, image, name, type);
    }

    public GroupChatSessionInformation getGroupChatSessionInformation() {
        return groupChatSessionInformation;
    }
}
