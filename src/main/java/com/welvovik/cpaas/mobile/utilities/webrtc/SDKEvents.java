package com.welvovik.cpaas.mobile.utilities.webrtc;

/** Lifecycle SDK events enum class */

public enum SDKEvents {
    /** Call control if the application goes background while the call is active.
     Application needs to implement the required functionality and call
     <code>mobileSDK.broadcastEvent</code> with <code>SDKEvents.EVENT_BACKGROUND</code>
     to get the Mobile SDK up to date about application state */
    EVENT_BACKGROUND,
    /** Call control if the application is foregrounded while the call is active.
     Application needs to implement the required functionality and call
     <code>mobileSDK.broadcastEvent</code> with <code>SDKEvents.EVENT_FOREGROUND</code>
     before the application is resumed to get the Mobile SDK up to date about application state */
    EVENT_FOREGROUND,

    /** When the application implements camera functionality, this event can be used by the Mobile SDK to capture camera from application */
    EVENT_RELEASE_CAMERA
}
