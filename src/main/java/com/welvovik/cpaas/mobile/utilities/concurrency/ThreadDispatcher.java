/*
 * Routes runnables to the shared worker thread, to the main thread, or to a given looper; every
 * method passes through to the ThreadManager singleton except dispatchToThisLooper, which posts
 * directly.
 */
package com.welvovik.cpaas.mobile.utilities.concurrency;

import android.os.Handler;
import android.os.Looper;

public class ThreadDispatcher
{
	protected ThreadManager threadManager;

	public ThreadDispatcher()
	{
		threadManager = ThreadManager.getInstance();
	}

	public void dispatchTask(Runnable task)
	{
		threadManager.dispatch(task);
	}

	public void dispatchToThisLooper(Looper looper, Runnable callback)
	{
		// With no looper, the callback runs on a new plain thread instead.
		if (looper == null)
		{ 
			new Thread( callback ).start();
		} else
		{
			Handler handler = new Handler(looper);
			handler.post(callback);
		}
	}

	public void dispatchCallback(Runnable callback)
	{
		threadManager.dispatchToApp(callback);
	}

	public void dispatchNotification(Runnable notification)
	{
		threadManager.dispatchToApp(notification);
	}
}
