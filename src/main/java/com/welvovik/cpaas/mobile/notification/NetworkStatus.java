package com.welvovik.cpaas.mobile.notification;

/**
 * One of the possible Reachability of network status for an internet reachablity
 */
enum NetworkStatus
{
    /**
     * Default status of a new watcher until the first real check reports otherwise.
     */
    NotReachable,
    Reachable
}
