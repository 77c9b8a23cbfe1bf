/*
 * Package-private enum of three channel states: disconnected, connected and failed.
 */
package com.welvovik.cpaas.mobile.notification;

enum ChannelState
{
	DISCONNECTED,
	CONNECTED,
	FAILED
}
