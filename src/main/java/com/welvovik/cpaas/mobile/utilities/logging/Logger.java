package com.welvovik.cpaas.mobile.utilities.logging;

/**
 * This interface is whole log operations used in log utility. User implements the logger in client application
 *
 */
public interface Logger 
{	
	public void log(LogLevel loglevel, String tag,  String message);
	public void log(LogLevel loglevel, String tag,  String message, Exception ex);
}
