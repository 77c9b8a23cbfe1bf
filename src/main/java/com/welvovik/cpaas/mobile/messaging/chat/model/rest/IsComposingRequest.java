/*
 * Request body announcing typing state: the boolean is wrapped in an IsComposing object and
 * serialized under "isComposing".
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.IsComposing;

public class IsComposingRequest {

    @Expose
    @SerializedName("isComposing")
    private IsComposing isComposing;

    public IsComposingRequest(boolean isComposingValue) {
        this.isComposing = new IsComposing(isComposingValue);
    }
}
