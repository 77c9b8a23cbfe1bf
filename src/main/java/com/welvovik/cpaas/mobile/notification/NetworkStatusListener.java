package com.welvovik.cpaas.mobile.notification;

/**
 * Status of the network change listener
 */
 interface NetworkStatusListener {

    /**
     * Handle the network status change
     * @param newStatus new status of the network
     */
    void networkStatusChanged(NetworkStatus newStatus);
}
