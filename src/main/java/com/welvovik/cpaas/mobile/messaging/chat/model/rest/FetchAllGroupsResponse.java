/*
 * Response body listing groups: Gson creates it through the explicit no-arg constructor and fills
 * the GroupChatSessionInformationList from "groupChatSessionInformationList".
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.GroupChatSessionInformationList;

public class FetchAllGroupsResponse {
    @SerializedName("groupChatSessionInformationList")
    @Expose
    private GroupChatSessionInformationList groupChatSessionInformationList;

    public FetchAllGroupsResponse() {
    }

    public GroupChatSessionInformationList getGroupChatSessionInformationList() {
        return groupChatSessionInformationList;
    }
}
