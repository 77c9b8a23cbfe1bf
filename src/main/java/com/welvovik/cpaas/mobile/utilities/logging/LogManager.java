package com.welvovik.cpaas.mobile.utilities.logging;

import com.welvovik.cpaas.mobile.utilities.Configuration;

/**
 * This class is LogManager for whole SDK
 *
 */
public class LogManager 
{
	/**
	 * Prevent Instantiation
	 */
	private LogManager() {}
	
	/**
	 * logs a message with specific tag depending to specified loglevel
	 * 
	 * @param logLevel Specifies the notification type
	 * @param tag Specifies the tag
	 * @param message will be logged
	 */
	public static void log(LogLevel logLevel, String tag,  String message)
	{
		// A message passes when its level comes no later than the configured minimum. For example,
		// with INFO set, ERROR (0) passes but TRACE (3) does not.
		LogLevel minimumLogLevel = Configuration.getInstance().getLogLevel();
		Logger userLogHandler = Configuration.getInstance().getLogger(); 
		
		// Add current thread name if the minimumLogLevel is set correspond.
		if(minimumLogLevel == LogLevel.TRACE)
		{
			message = Thread.currentThread().getName() + "-" + message;
		}	
		
		if ( userLogHandler != null && minimumLogLevel.compareTo(logLevel) >= 0)
		{ 
			userLogHandler.log(logLevel, tag, message);
		}		
	}
	
	/**
	 * logs a message with specific tag and exception depending to specified loglevel
	 * 
	 * @param logLevel Specifies the notification type
	 * @param tag Specifies the tag
	 * @param message will be logged
	 * @param exception Log exception
	 */
	public static void log(LogLevel logLevel, String tag,  String message, Exception exception)
	{
		LogLevel minimumLogLevel = Configuration.getInstance().getLogLevel(); 
		Logger userLogHandler = Configuration.getInstance().getLogger(); 
		
		// Add current thread name if the minimumLogLevel is set correspond.
		if(minimumLogLevel == LogLevel.TRACE)
		{
			message = Thread.currentThread().getName() + "-" + message;
		}
		
		if ( userLogHandler != null && minimumLogLevel.compareTo(logLevel) >= 0)
		{ 
			userLogHandler.log(logLevel, tag, message, exception);
		}	
	}
	
	/**
     * logs invocation message
     * 
     * @param tag Specifies the tag
     * @param className Class name
     * @param methodName Method name
     */
    public static void logInvocation(String tag, String className, String methodName)
    {
        Configuration.getInstance().getLogLevel();
        Logger userLogHandler = Configuration.getInstance().getLogger(); 
        
        if ( userLogHandler != null )
        { 
            // Keeps only the simple class name; for "a.b.Foo" and "run" the message is "Foo.run is
            // invoked!".
            String message = className.substring(className.lastIndexOf(".") + 1) + "." + methodName + " is invoked!";
            userLogHandler.log(LogLevel.TRACE, tag, message);
        }        
    }
	
	/**
     * logs a webrtc message with specific tag .
     * 
     * @param message will be logged
     */

    public static void logWebRTC(String message)
    {
        LogManager.log(LogLevel.TRACE_WEBRTC, "WebRTCNative", message);
    }
}
