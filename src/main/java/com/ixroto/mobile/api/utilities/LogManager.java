/*
 * Static helpers pass messages to the logger held by the Configuration singleton, filtered by its
 * configured level. Each call reads the level and logger again, so configuration changes apply at
 * once, and nothing is written while no logger is set.
 */
package com.ixroto.mobile.api.utilities;

import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.Logger;

public class LogManager {

	private LogManager() {};

	public static void log(LogLevel logLevel, String tag, String message) {
		LogLevel minimumLogLevel = Configuration.getInstance().getLogLevel();
        Logger logger = Configuration.getInstance().getLogger();
        
        // At TRACE each message gets the calling thread's name as a prefix, e.g. "main-Connected".
        if (LogLevel.TRACE == minimumLogLevel) {
        	message = Thread.currentThread().getName() + "-" + message;
        }       

        if(logger != null) {
			// A message passes only if its level constant is declared no later in LogLevel than
			// the configured one.
			if(minimumLogLevel.compareTo(logLevel) >=	 0) {
				logger.log(logLevel, tag, message);
			}
		}
	}
	public static  void log(LogLevel logLevel, String tag, String message, Exception exception) {
        LogLevel minimumLogLevel = Configuration.getInstance().getLogLevel();
        Logger logger = Configuration.getInstance().getLogger();
        if (LogLevel.TRACE == minimumLogLevel) {
        	message = Thread.currentThread().getName() + "-" + message;
        }

        if(logger != null) {
			if(minimumLogLevel.compareTo(logLevel) >=	 0) {
				logger.log(logLevel, tag, message, exception);
			}
		}
	}

	public static void logInvocation(String tag, String packageName, String method) {
        Configuration.getInstance().getLogLevel();
        Logger logger = Configuration.getInstance().getLogger();
        if(logger != null) {
            // This path skips the level check and keeps only the text after the last dot, so
            // "a.b.Call" with "start" gives "Call.start is invoked!".
            String message = packageName.substring(packageName.lastIndexOf(".") + 1) + "." + method + " is invoked!";
            logger.log(LogLevel.TRACE, tag, message);
        }
	}

	public static void logWebRTC(String str) {
		// Goes through the level check above at TRACE_WEBRTC.
		log(LogLevel.TRACE_WEBRTC, "WebRTCNative", str);
	}

}
