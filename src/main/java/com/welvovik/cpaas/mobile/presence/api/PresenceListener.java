package com.welvovik.cpaas.mobile.presence.api;

/**
 * PresenceListener
 */
public interface PresenceListener {
    /**
     * Presence event has occurred for the user
     * @param key The key
     * @param activity The activity
     */
    void presenceNotification(String key, PresenceActivity activity);

    /**
     * Presence list event has occurred
     * @param key The key
     * @param presenceList The presence list
     */
    void presenceListNotification(String key, PresenceList presenceList);
}
