/*
 * Request body for extending a chat into a group, built the same way as CreateGroupRequest but
 * with a different JSON key.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.GroupChatSessionInformation;

public class ExtendToGroupRequest {
    /**
     * The JSON key "extensionParameters" differs from the field name and from the key
     * ExtendToGroupResponse reads, so renaming the field leaves the wire format unchanged.
     */
    @SerializedName("extensionParameters")
    @Expose
    private GroupChatSessionInformation groupChatSessionInformation;

    public ExtendToGroupRequest(String subject, String image, String name, String type) {
        this.groupChatSessionInformation = new GroupChatSessionInformation(subject, image, name, type);
    }

    public GroupChatSessionInformation getGroupChatSessionInformation() {
        return groupChatSessionInformation;
    }
}
