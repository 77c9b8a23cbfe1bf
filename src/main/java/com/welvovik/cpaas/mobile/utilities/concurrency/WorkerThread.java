/*
 * A named thread that runs an Android looper so that posted tasks execute one at a time in order.
 * run prepares the looper and creates the handler, then releases the latch. dispatchTask waits on
 * that latch, so no task is posted before the handler exists. requestStop queues the quit behind
 * tasks already posted.
 */
package com.welvovik.cpaas.mobile.utilities.concurrency;

import android.os.Handler;
import android.os.Looper;

import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.concurrent.CountDownLatch;

public class WorkerThread extends Thread
{

	static private String TAG="WorkerThread";

	public Looper myLooper;
	private CountDownLatch threadRunLatch;
	private Handler handler = null;
	private boolean stopped;

	public WorkerThread(String threadName)
	{
		this.setName(threadName);
		// TAG is static, so each new instance appends its name to the value shared by all
		// instances.
		TAG=TAG+"-"+threadName;
		threadRunLatch = new CountDownLatch(1);
		stopped = false;
	}


	public void run()
	{
		Looper.prepare();
		handler = new Handler();
		threadRunLatch.countDown();
		myLooper = Looper.myLooper();
		runLooper();
	}

	private void runLooper()
	{
		LogManager.log(LogLevel.INFO, TAG, "Entering the loop");
		try
		{
			Looper.loop();
			LogManager.log(LogLevel.INFO, TAG,"Exited successfully.");
		} catch (Exception ex)
		{
			LogManager.log(LogLevel.ERROR, TAG, "Exception is occurred on looper.", ex);
			LogManager.log(LogLevel.INFO, TAG, "Re-initializing the looper.");
			// When an exception escapes Looper.loop, the same looper is entered again, so tasks
			// queued after the failing one still run.
			runLooper();
		}
	}

	protected void requestStop()
	{
		if (false == stopped)
		{
			handler.post(new Runnable() {

				@Override
				public void run()
				{
					LogManager.log(LogLevel.INFO, TAG, "Exiting by request...");
					myLooper.quit();
					stopped = true;
				}
			});
		}
	}

	public void dispatchTask(Runnable task)
	{
		try
		{
			// Blocks the caller until run() has created the handler; if interrupted, it logs and
			// posts anyway.
			threadRunLatch.await();
		} catch (InterruptedException e)
		{
			LogManager.log(LogLevel.ERROR, TAG, "WorkerThread Run Latch InterruptedException ", e);
		}
		handler.post(task);
	}

}
