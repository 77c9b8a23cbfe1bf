/*
 * Maps ERROR, WARNING and INFO to Log.e, Log.w and Log.i; every other level, TRACE and
 * TRACE_WEBRTC included, goes to Log.d.
 */
package com.welvovik.cpaas.mobile.utilities.logging;

import android.util.Log;

/**
 * This class is default log utility for mobile SDK. This uses the Android logging mechanism (android.util.Log)
 *
 */
public class DefaultLogUtility implements Logger 
{
	
	public void log(LogLevel loglevel, String tag,  String message)
	{
		if (loglevel == LogLevel.ERROR) 
		{
			Log.e(tag, message);
		}
		else if (loglevel == LogLevel.WARNING) 
		{
			Log.w(tag, message);
		}
		else if (loglevel == LogLevel.INFO) 
		{
			Log.i(tag, message);
		}
		else 
		{
			Log.d(tag, message);
		}	
	}
	
	/**
	 * Same mapping, but passes the exception so that Log appends its stack trace.
	 */
	public void log(LogLevel loglevel, String tag,  String message, Exception ex)
	{
		if (loglevel == LogLevel.ERROR) 
		{
			Log.e(tag, message, ex);
		}
		else if (loglevel == LogLevel.WARNING) 
		{
			Log.w(tag, message, ex);
		}
		else if (loglevel == LogLevel.INFO) 
		{
			Log.i(tag, message, ex);
		}
		else 
		{
			Log.d(tag, message, ex);
		}	
	}
}
