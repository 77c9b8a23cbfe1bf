/*
 * Lazily created singleton that starts one named worker thread and keeps a handler on the main
 * looper. dispatch and dispatchToApp run a block inline when the caller is already on the target
 * thread and otherwise queue it there. A block dispatched from inside a worker task therefore runs
 * at once, not after the current task.
 */
package com.welvovik.cpaas.mobile.utilities.concurrency;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager
{
    private static ThreadManager instance = null;

    private static final String WORKER_THREAD_NAME = "com.welvovik.cpaas.mobile.WorkerThread";

    private WorkerThread workerThread;

    private Handler appHandler;

    private ThreadManager()
    {
        workerThread = new WorkerThread(WORKER_THREAD_NAME);
        workerThread.start();
        appHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized ThreadManager getInstance()
    {
        if( instance == null )
        {
            instance = new ThreadManager();
        }

        return instance;
    }

    public Looper myLooper()
    {
        return workerThread.myLooper;
    }

    public void dispatch(Runnable block)
    {
        if( isCurrentWorkerThread() )
        {
            block.run();
        } else {
            workerThread.dispatchTask(block);
        }
    }

    public void dispatchToApp(Runnable block)
    {
        if( isCurrentAppThread() )
        {
            block.run();
        } else {
            appHandler.post(block);
        }
    }

    public String getCurrentThreadName()
    {
        return Thread.currentThread().getName();
    }

    public boolean isCurrentAppThread()
    {
        // Looper.myLooper() is null on threads without a looper, and null never equals the main
        // looper, so such threads count as not the app thread.
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    public boolean isCurrentWorkerThread()
    {
        String currentThreadName = getCurrentThreadName();
        // The worker thread is recognized by name alone, so any other thread given the same name
        // also runs blocks inline.
        return currentThreadName.equals(WORKER_THREAD_NAME);
    }
}
