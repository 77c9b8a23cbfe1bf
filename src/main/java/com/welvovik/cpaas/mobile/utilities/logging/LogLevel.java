package com.welvovik.cpaas.mobile.utilities.logging;

/**
 * This enumeration contains the allowed log levels used in whole library
 *
 */
public enum LogLevel
{
	/**
	 * Order matters: LogManager compares ordinals, so later entries are more verbose and a higher
	 * setting lets every earlier level through.
	 */
	ERROR,
	WARNING,
	INFO,
	TRACE,
	TRACE_WEBRTC
}
