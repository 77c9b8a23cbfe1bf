package com.welvovik.cpaas.mobile.presence.api;

/**
 *  PresenceSource
 */
public interface PresenceSource {

    /**
     * Get an id for the source
     * @return String   Id for the presence source
     */
    String getSourceId();

    /**
     * Get the duration of the presence source
     * @return int  The duration of the presence source
     */
    int getDuration();

    /**
     * Get the activity for the presence source
     * @return PresenceActivity Activity for the presence source
     */
    PresenceActivity getPresenceActivity();
}
