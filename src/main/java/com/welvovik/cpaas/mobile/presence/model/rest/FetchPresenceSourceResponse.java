/*
 * Response body holding one presence source read by Gson.
 */
package com.welvovik.cpaas.mobile.presence.model.rest;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.presence.model.PresenceSource;

public class FetchPresenceSourceResponse {

    @Expose
    private PresenceSource presenceSource;

    public PresenceSource getPresenceSource() {
        // When the parsed JSON carries no activity, the no-argument setter fills it in before the
        // source is returned.
        if (presenceSource.getPresenceActivity() == null) {
            presenceSource.setPresenceActivity();
        }
        return presenceSource;
    }
}
