/*
 * Receives raw WebSocket messages and channel state changes through NotificationReceiver, and
 * network status changes through NetworkStatusListener, and turns each into a NotificationData
 * delivered to every NotificationHandler registered for its topic. A received message's topic
 * comes from TopicMapper, looked up by the message's notification type, which is its first
 * top-level JSON key. Channel and network events become bodiless notifications such as {"gone":{}}
 * and go through the same publishMessage path. start and stop only dispatch their work to
 * ThreadManager, so the channel, the watcher and the started flag change later, on that worker
 * thread.
 */
package com.welvovik.cpaas.mobile.notification;

import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadManager;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class serves as an abstract interface to the outside world for notifications. It contains
 * public methods to start global notification listening for both conversational and out of conversation notifications,
 * and to stop notification listening. Also exposes delegate information if the WebSocket is connected.
 */

public class NotificationEngine implements NotificationReceiver, NetworkStatusListener {
    private static final String TAG = "NotificationManager.NotificationEngine";

    /**
     * Created by the first start task and set to null by the stop task; every reconnect goes
     * through it.
     */
    private WebSocketChannel webSocketChannel;

    private NetworkWatcher networkWatcher;

    /**
     * Maps a topic name to its handlers in registration order; the same handler can appear twice
     * and is then called twice.
     */
    private HashMap<String, ArrayList<NotificationHandler>> receivers = new HashMap<>();

    /**
     * Set only inside the dispatched start and stop tasks, so it stays unchanged until the queued
     * task runs.
     */
    private boolean started = false;

    /**
     * The IP address of the last CONNECTED state, compared on the next one to detect a network
     * change.
     */
    private String currentIP;

    private final UserInfo userInfo;

    public static long getDisconnectedTime() {
        return NetworkWatcher.getDisconnectedTime();
    }

    public NotificationEngine(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Calls the handlers on the caller's thread, one after another; a topic with no registered
     * handlers only logs an error.
     */
    public void publishMessage(String topicName, NotificationData notificationData) {
        if (!receivers.containsKey(topicName)) {
            LogManager.log(LogLevel.ERROR, TAG, "TopicName : " + topicName + " :: Not Found!!");
            return;
        }

        List<NotificationHandler> notificationHandlers = receivers.get(topicName);

        for (NotificationHandler handler : notificationHandlers) {
            handler.handleNotification(notificationData);
        }
    }

    /**
     *
     * @return string of server URL
     */
    @Override
    public String getNotificationUrl() {
        return this.userInfo.getNotificationUrl();
    }

    /**
     * Start notification listening.
     */
    public boolean start() {
        LogManager.log(LogLevel.INFO, TAG, "Starting Notification Engine");
        // A repeated start creates nothing new and only asks the existing channel to connect.
        if (started) {
            LogManager.log(LogLevel.WARNING, TAG, "Notification Engine already started");
            // connect websocket just in case
            webSocketChannel.connect();
            return false;
        }
        ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                started = true;
                // The null checks keep an existing channel and watcher, so a second start task
                // never replaces them.
                if (webSocketChannel == null) {
                    webSocketChannel = new WebSocketChannel(NotificationEngine.this);
                    webSocketChannel.connect();
                }
                if (networkWatcher == null) {
                    networkWatcher = new NetworkWatcher(NotificationEngine.this);
                }
                LogManager.log(LogLevel.INFO, TAG, "Notification Engine started");
            }
        });
        return true;
    }

    /**
     * Run when the network becomes unreachable, through the channel created by start.
     */
    private void sendTestPing() {
        this.webSocketChannel.sendTestPing();
    }

    /**
     * Stop notification listening. Disconnects the WebSocket and stops listening for notifications.
     */
    public boolean stop() {
        LogManager.log(LogLevel.INFO, TAG, "Stopping Notification Engine");
        if (!started) {
            LogManager.log(LogLevel.WARNING, TAG, "Notification Engine already stopped");
            return false;
        }
        ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                started = false;
                if (webSocketChannel != null) {
                    webSocketChannel.disconnect();
                    // Clearing the fields lets a later start task build a fresh channel and
                    // watcher instead of reusing the disposed ones.
                    webSocketChannel = null;
                }
                if (networkWatcher != null) {
                    networkWatcher.dispose();
                    networkWatcher = null;
                }
                LogManager.log(LogLevel.INFO, TAG, "Notification Engine stopped");
            }
        });
        return true;
    }

    /**
     * Check if the notification engine is connect to the server or not
     */
    public boolean isConnected() {
        // Reports false before the first start task runs or after stop.
        WebSocketChannel channel = webSocketChannel;
        return channel != null && channel.isConnected();
    }

    /**
     * Creates the topic's list on its first handler.
     */
    @SuppressWarnings("WeakerAccess")
    void addReceiverToMessageList(String messageTopic, NotificationHandler newReceiver) {
        if (receivers.containsKey(messageTopic)) {
            receivers.get(messageTopic).add(newReceiver);
        } else {
            ArrayList<NotificationHandler> tempList = new ArrayList<>();
            tempList.add(newReceiver);
            receivers.put(messageTopic, tempList);
        }
    }

    @SuppressWarnings("WeakerAccess")
    void removeReceiverFromMessageList(String messageTopic, NotificationHandler receiver) {
        if (receivers.containsKey(messageTopic)) {
            // ArrayList.remove drops only the first equal handler; an emptied list stays in the
            // map.
            receivers.get(messageTopic).remove(receiver);
        } else {
            LogManager.log(LogLevel.ERROR, TAG, "Topic Not Found..\nCould not be removed!!");
        }
    }

    @Override
    public void onMessageReceived(String data) {
        // With no callback, the NotificationData's getNotificationProcessCallback returns null.
        onMessageReceived(data, null);
    }

    /**
     * Delegate for notification reception. Called when a notification is received.
     *
     * @param response       JSON string containing response
     * @param notificationProcessCallback
     */
    @Override
    public void onMessageReceived(String response, NotificationProcessCallback notificationProcessCallback) {
        assert ThreadManager.getInstance().isCurrentWorkerThread();

        LogManager.log(LogLevel.INFO, TAG, "Received Message: " + response);

        try {
            // A message that is not a JSON object, or whose first key does not hold an object,
            // throws JSONException and is dropped with only a log entry.
            NotificationData data = new NotificationData(new JSONObject(response), notificationProcessCallback);
            String eventType = data.getNotificationType();
            String topicName = TopicMapper.getInstance().getTopicNameForNotificationType(eventType);

            // TopicMapper returns null for types it does not list; such messages reach no handler.
            if (topicName != null) {
                this.publishMessage(topicName, data);
                LogManager.log(LogLevel.INFO, TAG, "broadcast sent with Topic name : " + topicName);
            } else {
                LogManager.log(LogLevel.ERROR, TAG, "TopicName not found for given event type: " + eventType);
            }
        } catch (JSONException e) {
            LogManager.log(LogLevel.ERROR, TAG, "error in parsing received notification message : " + e.getMessage());
        }
    }

    @Override
    public void onChannelStateChanged(ChannelState notificationState) {
        assert ThreadManager.getInstance().isCurrentWorkerThread();

        LogManager.log(LogLevel.TRACE, TAG, "Notification Engine status changed to " + notificationState);
        if (notificationState == ChannelState.CONNECTED) {
            String ipAddress = NetworkWatcher.getCurrentIPAddress();
            // The first connection only records the address, so no change event is sent for it;
            // for example, CONNECTED on address A stores A, and a later CONNECTED on B publishes
            // activeNetworkChanged and stores B.
            if (currentIP == null) {
                currentIP = ipAddress;
            }
            if (!currentIP.equals(ipAddress)) {
                LogManager.log(LogLevel.INFO, TAG, "Sending ip change notification " + currentIP + " -> " + ipAddress);
                currentIP = ipAddress;
                createAndPublishNotification("activeNetworkChanged");
            }
        }
        // FAILED publishes only "gone" and never triggers a reconnect from here.
        if (notificationState == ChannelState.FAILED) {
            createAndPublishNotification("gone");
        } else {
            // Every state other than FAILED and DISCONNECTED, CONNECTED included, is published as
            // webSocketEventConnected.
            String type = notificationState == ChannelState.DISCONNECTED ? "webSocketEventDisConnected" : "webSocketEventConnected";
            createAndPublishNotification(type);
            if (!started) {
                LogManager.log(LogLevel.TRACE, TAG, "Notification engine is stopped, not reconnecting ws");
                return;
            }
            // Reconnecting is skipped when the engine is stopped, the watcher is not created yet,
            // or the network is reported unreachable.
            if (networkWatcher == null || networkWatcher.getCurrentReachabilityStatus() == NetworkStatus.NotReachable) {
                LogManager.log(LogLevel.TRACE, TAG, "Network is not reachable, not reconnecting ws");
                return;
            }
            if (notificationState == ChannelState.DISCONNECTED) {
                this.webSocketChannel.connect();
            }
        }
    }

    @Override
    public void networkStatusChanged(NetworkStatus status) {
        assert ThreadManager.getInstance().isCurrentWorkerThread();

        LogManager.log(LogLevel.INFO, TAG, "Network status changed to: " + status);
        // Sends a test ping over the channel before the disconnection event is published.
        if(status == NetworkStatus.NotReachable) {
            sendTestPing();
        }
        String type = status == NetworkStatus.NotReachable ? "internetDisConnectionEvent" : "internetConnectionEvent";
        createAndPublishNotification(type);
        // A reachable network reconnects only while started; other statuses publish the event
        // without connecting.
        if (started && status == NetworkStatus.Reachable) {
            this.webSocketChannel.connect();
        }
    }

    private void createAndPublishNotification(String type) {
        try {
            // The type is the only key, so NotificationData takes it as the notification type;
            // each type sent from this class has a topic in TopicMapper.
            JSONObject jsonMessage = new JSONObject().put(type, new JSONObject());
            publishMessage(TopicMapper.getInstance().getTopicNameForNotificationType(type), new NotificationData(jsonMessage));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
