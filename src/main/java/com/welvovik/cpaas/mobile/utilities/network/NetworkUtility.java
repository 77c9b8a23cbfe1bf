/*
 * Singleton that reports whether the device has a connected active network. It reads this through
 * the ConnectivityManager taken from the application context held in Globals. setInstance replaces
 * the instance that getInstance returns.
 */
package com.welvovik.cpaas.mobile.utilities.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvovik.cpaas.mobile.utilities.Globals;

public class NetworkUtility
{
	private static NetworkUtility instance;
	
	private NetworkUtility()
	{
		
	}
	
	public static NetworkUtility getInstance()
	{
		if (instance == null)
		{
			instance = new NetworkUtility();
		}
		return instance;
	}
	
	public static void setInstance(NetworkUtility networkUtility)
	{
		instance = networkUtility;
	}
	
	public boolean isNetworkAvailable()
	{
		ConnectivityManager cm = getConnectivityManager();
		
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that counts as
		// unavailable.
		return activeNetwork != null && activeNetwork.isConnected();
	}
	
	private ConnectivityManager getConnectivityManager() 
	{
		Context context = Globals.getApplicationContext();
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
