/*
 * Tracks whether the device has network connectivity and reports each change of status to one
 * NetworkStatusListener. Below API 21 it receives the system connectivity broadcast; from API 21 a
 * ConnectivityManager network callback builds internal CONNECTIVITY_ACTION_LOLLIPOP intents and
 * feeds them into the same evaluation path, checkNetworkStatus. Every evaluation, including the
 * on-demand getCurrentReachabilityStatus, ends in networkConnectionChanged, which runs on a
 * ThreadManager thread, compares with the last known status and calls the listener only on a real
 * change. dispose clears the listener and unregisters the broadcast receiver.
 */
package com.welvovik.cpaas.mobile.notification;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadManager;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.network.NetworkUtility;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * This is a way to check the network connectivity at any moment.
 */
class NetworkWatcher extends BroadcastReceiver {
    private static final String TAG = "NotificationEngine.NetworkWatcher";
    /**
     * Set in the constructor and cleared by dispose; networkConnectionChanged checks it for null,
     * so changes after disposal are only logged.
     */
    private NetworkStatusListener listener;
    /**
     * Static, so all instances share it; stamped with wall-clock time when a no-connectivity
     * intent is handled and read by getDisconnectedTime. It stays 0 until the first disconnect.
     */
    private static long disconnectedTime = 0;
    /**
     * Last status passed on; it starts as NotReachable, so a first evaluation of NotReachable
     * counts as unchanged and only a first Reachable reaches the listener.
     */
    private NetworkStatus currentNetworkStatus = NetworkStatus.NotReachable;

    /**
     * Internal intent action: on API 21 and above the network callback builds intents with this
     * action, and checkNetworkStatus accepts only this action at that level.
     */
    public static final String CONNECTIVITY_ACTION_LOLLIPOP = "com.welvovik.cpaas.mobile.notification.CONNECTIVITY_ACTION_LOLLIPOP";
    /**
     * Boolean extra on the internal intents; true marks a lost network and is handled like the
     * system EXTRA_NO_CONNECTIVITY.
     */
    public static final String EXTRA_NO_CONNECTIVITY_MOBILE_LOLIPOP = "mobilesdk.noConnectivity.Lollipop";

    /**
     * Registers this receiver for network state changes
     */
    NetworkWatcher(NetworkStatusListener listener) {
        // Assigned first so that any evaluation started by the registrations below already finds a
        // listener.
        this.listener = listener;
        //Intent to receive when network state is changed
        IntentFilter networkStateChangedFilter = new IntentFilter();

        // The filter holds exactly one action, chosen by API level, matching the action
        // checkNetworkStatus accepts for that level.
        if (Build.VERSION.SDK_INT < 21) {
            networkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        } else {
            networkStateChangedFilter.addAction(CONNECTIVITY_ACTION_LOLLIPOP);
        }
        // Registered on the application context, which is where dispose unregisters it.
        Globals.getApplicationContext().registerReceiver(this, networkStateChangedFilter);
        // Returns at once below API 21; on newer devices it adds the callback that supplies
        // connectivity events.
        registerConnectivityActionAboveLollipop();
    }

    /**
     * Getting mo more network status change callbacks. Finally disposing the object
     */
    void dispose() {
        // Cleared before unregistering, so an evaluation still queued on ThreadManager finds no
        // listener and only logs.
        listener = null;
        try {
            // unregisterReceiver throws IllegalArgumentException when this receiver is not
            // registered, for example on a second dispose; that case is logged and ignored.
            Globals.getApplicationContext().unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            LogManager.log(LogLevel.ERROR, TAG, "NetworkWatcher receiver is not registered ");
            //Looks receiver was never registered
            // just eat the exception
        }
    }

    /**
     * Returns a reachable network if some sort of internet connection can be established without a special proxy.
     * Does not ping to server.
     *
     * @return Current NetworkStatus
     */
    NetworkStatus getCurrentReachabilityStatus()
    {
        ConnectivityManager cm = (ConnectivityManager) Globals.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Default result, returned unchanged when the connectivity manager or the active network
        // info is missing.
        NetworkStatus ret = NetworkStatus.NotReachable;
        LogManager.log(LogLevel.TRACE, TAG,"getCurrentReachabilityStatus called");
        if (cm == null) {
            LogManager.log(LogLevel.TRACE, TAG,"ConnectivityManager is null, setting network status to NotReachable");
            // The early return still goes through networkConnectionChanged, so the listener can
            // learn of the status.
            networkConnectionChanged(ret);
            return ret;
        }

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        if (activeNetworkInfo != null) {
            LogManager.log(LogLevel.TRACE, TAG, "NetworkInfo params: ActiveNetworkInfo:" + activeNetworkInfo +
                    ", isConnected:" + activeNetworkInfo.isConnected() + ", isConnectedOrConnecting:" + activeNetworkInfo.isConnectedOrConnecting());

            // Connecting counts as reachable, so a network still being brought up is reported as
            // Reachable.
            ret = activeNetworkInfo.isConnectedOrConnecting() ? NetworkStatus.Reachable : NetworkStatus.NotReachable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                    activeNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED && activeNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.BLOCKED) {
                // A blocked network is still treated as reachable
                LogManager.log(LogLevel.TRACE, TAG,"Network access blocked somehow. Setting NetworkStatus to Reachable for further usage");
                ret = NetworkStatus.Reachable;
            } else {
                LogManager.log(LogLevel.TRACE, TAG, "Build version code:" + Build.VERSION.SDK_INT + ", Active network info:" + activeNetworkInfo.getState() + ", Detailed info:" +
                        activeNetworkInfo.getDetailedState());
            }
        } else {
            LogManager.log(LogLevel.TRACE, TAG, "NetworkInfo is null, setting network status to NotReachable");
            ret = NetworkStatus.NotReachable;
        }
        // Besides being returned, the result is passed on asynchronously; the listener is called
        // only if it differs from the last status, possibly after this method has returned.
        networkConnectionChanged(ret);
        return ret;
    }


    /**
     * Returns the current IP address of the device
     * @return IPv4 address of the device as String, else the loopback address
     */
    static String getCurrentIPAddress()
    {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if(inetAddress instanceof Inet4Address)
                        {
                            String ip = inetAddress.getHostAddress();
                            if(ip!=null && !ip.equals("0.0.0.0"))
                            {
                                return ip;
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            // A SocketException from listing interfaces is printed and then handled like finding
            // no address.
            ex.printStackTrace();
        }
        // Fallback when no address qualifies or the enumeration fails.
        return "127.0.0.1";
    }

    /**
     * Evaluates a connectivity intent on a worker thread and updates the network status
     *
     * @param context context used to get the connectivity service
     * @param intent received connectivity intent
     */
    private void checkNetworkStatus(Context context, Intent intent)
    {
        // This method dispatches its own work to ThreadManager, so a call from onReceive, which
        // already dispatched, queues a second task.
        LogManager.log(LogLevel.TRACE, TAG, String.format("Check network Status, Received network action : %s", intent.getAction()));
        ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, String.format("Received network action : %s", intent.getAction()));
                // check pre or post lollipop network state update
                boolean isConnectivityActionReceived = (Build.VERSION.SDK_INT < 21 && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
                        || (Build.VERSION.SDK_INT >= 21 && intent.getAction().equals(CONNECTIVITY_ACTION_LOLLIPOP));
                // Because && binds tighter than ||, this reads (accepted action and system extra)
                // or (accepted action and internal lost flag). Either marks a disconnect:
                // NotReachable is reported, disconnectedTime is stamped and the manager is not
                // queried.
                if (isConnectivityActionReceived && intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                        || isConnectivityActionReceived && intent.getBooleanExtra(EXTRA_NO_CONNECTIVITY_MOBILE_LOLIPOP, false)) {
                    LogManager.log(LogLevel.TRACE, TAG, "No network available (EXTRA_NO_CONNECTIVITY)");
                    networkConnectionChanged(NetworkStatus.NotReachable);
                    disconnectedTime = System.currentTimeMillis();
                    return;
                }
                LogManager.log(LogLevel.TRACE,TAG, "Internet connection is established or changed");
                if(isConnectivityActionReceived)
                {
                    // Otherwise the status is derived again from the active network, with the same
                    // rules as getCurrentReachabilityStatus.
                    ConnectivityManager cm = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkStatus ret;

                    if (cm == null) {
                        LogManager.log(LogLevel.TRACE,TAG, "ConnectivityManager is null, setting network status to NotReachable");
                        ret = NetworkStatus.NotReachable;
                    }
                    else {
                        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                        if (activeNetworkInfo != null)
                        {
                            LogManager.log(LogLevel.TRACE, TAG, "NetworkInfo params: ActiveNetworkInfo:" + activeNetworkInfo + ", isConnected:" + activeNetworkInfo.isConnected() + ", isConnectedOrConnecting:" + activeNetworkInfo.isConnectedOrConnecting());
                            // For example, an onAvailable intent while the active network is still
                            // connecting yields Reachable.
                            ret = activeNetworkInfo.isConnectedOrConnecting() ? NetworkStatus.Reachable : NetworkStatus.NotReachable;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && activeNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED &&
                                    activeNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.BLOCKED)
                            {
                                // A blocked network is still treated as reachable
                                ret = NetworkStatus.Reachable;
                                LogManager.log(LogLevel.TRACE, TAG, "Network access blocked somehow. Setting NetworkStatus to Reachable for further usage");
                            }
                            else
                            {
                                LogManager.log(LogLevel.TRACE, TAG, "Build version code:" + Build.VERSION.SDK_INT + ", Active network info:" + activeNetworkInfo.getState() + ", Detailed info:" + activeNetworkInfo.getDetailedState());
                            }
                        }
                        else
                        {
                            LogManager.log(LogLevel.TRACE, TAG, "NetworkInfo is null, setting network status to NotReachable");
                            ret = NetworkStatus.NotReachable;
                        }
                    }

                    networkConnectionChanged(ret);
                }
                else
                {
                    // An intent whose action does not match the API level is only logged and
                    // reports no status.
                    LogManager.log(LogLevel.TRACE, TAG, "A broad cast received for Network Status but it is not suitable for Connectivity Change process.\n" +
                            "Build version number: " + Build.VERSION.SDK_INT + ", Intent action: " + intent.getAction());
                }
            }
        });

    }

    /**
     * This is a broadcast receiver which handle all the network connectivity changed brodcasted from the system itself
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The work runs on a ThreadManager thread instead of the thread that delivers the
        // broadcast; context and intent are final so the anonymous Runnable can capture them.
        LogManager.log(LogLevel.TRACE, TAG, String.format("Broadcast Received : %s",intent.getAction()));
        ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                checkNetworkStatus(context,intent);
            }
        });
    }

    /**
     * Returns the time elapsed since the device lost its network connectivity
     *
     * @return elapsed time in milliseconds. 0 if internet connectivity exists
     */
    static long getDisconnectedTime()
    {
        // Returns 0 whenever NetworkUtility exists and reports a network; otherwise the time since
        // the last stamped disconnect. For example, a disconnect stamped 5000 ms ago gives 5000;
        // if none was ever stamped, disconnectedTime is 0 and the result equals
        // System.currentTimeMillis().
        if(NetworkUtility.getInstance()!=null && NetworkUtility.getInstance().isNetworkAvailable())
            return 0;
        return System.currentTimeMillis() - disconnectedTime;
    }

    /**
     * Called whenever a change in network is detected; informs the listener if the status changed
     *
     * @param status new network status
     */
    private void networkConnectionChanged(final NetworkStatus status)
    {
        // The comparison with and update of currentNetworkStatus happen inside the dispatched
        // task, so deduplication runs on ThreadManager threads and not on the caller's.
        ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                // Repeated equal statuses, such as two onAvailable events in a row that both
                // evaluate to Reachable, stop here without reaching the listener.
                if(status == currentNetworkStatus) {
                    LogManager.log(LogLevel.INFO, TAG, "Current network is not changed, Not informing engine. Info: " + status);
                    return;
                }
                LogManager.log(LogLevel.INFO, TAG, "Current network info: " + status);

                // Updated before the listener check, so a status evaluated after dispose still
                // becomes the current one.
                currentNetworkStatus = status;

                if(listener == null) {
                    LogManager.log(LogLevel.INFO, TAG, "Watcher already disposed");
                }
                else
                {
                    listener.networkStatusChanged(status);
                }
            }
        });
    }

    /**
     * This will register a network callback on Lollipop and above devices
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerConnectivityActionAboveLollipop()
    {
        // Below API 21 the system broadcast registered in the constructor is the only source of
        // events.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) Globals.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        if(connectivityManager == null) {
            // In this case this sdk device will not be able to receive network state changes.
            // We simulate network state changes for this device.
            Intent connectivitySdk21OrAbovePostGingerBreadAction = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
            // The false flag makes checkNetworkStatus take the query path; it reads the
            // connectivity manager again through the context and reports NotReachable if that is
            // still null.
            connectivitySdk21OrAbovePostGingerBreadAction.putExtra(EXTRA_NO_CONNECTIVITY_MOBILE_LOLIPOP, false);
            checkNetworkStatus(Globals.getApplicationContext(),connectivitySdk21OrAbovePostGingerBreadAction);
            LogManager.log(LogLevel.TRACE, TAG, "registerConnectivityActionAboveSDK21 received but connectivityManager is null");
            return;
        }

        // The request comes from a builder to which this code adds no transport or capability, so
        // it keeps the NetworkRequest defaults.
        connectivityManager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {
            // Each available network produces an internal intent with the lost flag false, so the
            // status comes from querying the active network and is not assumed to be Reachable.
            public void onAvailable(Network network) {
                Intent connectivitySdk21OrAbovePostGingerBreadAction = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
                connectivitySdk21OrAbovePostGingerBreadAction.putExtra(EXTRA_NO_CONNECTIVITY_MOBILE_LOLIPOP, false);
                checkNetworkStatus(Globals.getApplicationContext(),connectivitySdk21OrAbovePostGingerBreadAction);
                LogManager.log(LogLevel.TRACE, TAG, "registerConnectivityActionAboveSDK21-onAvailable.");
            }

            // A lost network sets the flag to true, which reports NotReachable and stamps
            // disconnectedTime without checking whether another network is still active.
            public void onLost(Network network) {
                Intent connectivitySdk21OrAbovePostGingerBreadAction = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
                connectivitySdk21OrAbovePostGingerBreadAction.putExtra(EXTRA_NO_CONNECTIVITY_MOBILE_LOLIPOP, true);
                checkNetworkStatus(Globals.getApplicationContext(), connectivitySdk21OrAbovePostGingerBreadAction);
                LogManager.log(LogLevel.TRACE, TAG, "registerConnectivityActionAboveSDK21-onLost");
            }
        });
    }
}
