package com.welvovik.cpaas.mobile.notification;

import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.services.Service;
import com.welvovik.cpaas.mobile.utilities.services.ServiceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An instance of this class should be created to receive messages from backend.
 *
 * It handles registering and unregistering for the necessary topics
 * @attention This class is abstract
 */
public abstract class MessageReceiver implements NotificationHandler {
    private static final String TAG = "MessageReceiver";
    /**
     * Package-visible engine that holds the per-topic receiver lists this class joins and leaves.
     */
    NotificationEngine notificationEngine;
    /**
     * Guards registerForEvents so a second call does not add this receiver to the same topics
     * twice.
     */
    private boolean subscribed = false;
    private List<String> topics = new ArrayList<>();

    /**
     * Constructor for the class.
     *
     * Do not try to call this from the subclass constructor directly.
     * Instead call the parent's static method like this
     *
     * @code MessageReceiver.getTopicsToSubscribe
     * @param notificationEngine The notification engine instance to listen to
     * @param topic One topic to subscribe
     * @see NotificationEngine
     */
    public MessageReceiver(NotificationEngine notificationEngine, String topic)
    {
        // Arrays.asList gives a fixed-size list, so this receiver's topic list cannot grow
        // afterwards.
        this(notificationEngine, Arrays.asList(topic));
    }

    /**
     * Constructor for the class.
     *
     * Do not try to call this from the subclass constructor directly.
     * Instead call the parent's static method like this
     *
     * @code MessageReceiver.getTopicsToSubscribe
     * @param notificationEngine The notification engine instance to listen to
     * @param topics A list of topics to subscribe
     * @see NotificationEngine
     */
    public MessageReceiver(NotificationEngine notificationEngine, List<String> topics)
    {
        this.notificationEngine = notificationEngine;
        // The caller's list is kept by reference, not copied; later changes to it alter the topics
        // used when registering and unregistering.
        this.topics = topics;
    }

     /**
     * Get the topics to subscribe for the specific service
     *
     * @param service the service for which notification is requested
     * @param topics List of the topics
     * @return List of topics with <i>push_notification</i> topic if required
     */
    protected static List<String> getTopicsToSubscribe(Service service, List<String> topics)
    {
        // A new list is filled so the caller's list is never changed when "push_notification" is
        // appended.
        List<String> topicsToSubscribe = new ArrayList<>();
        topicsToSubscribe.addAll(topics);
        if(service.getServiceInfo().isPushSubscriptionNeeded()) {
            topicsToSubscribe.add("push_notification");
        }
        return topicsToSubscribe;
    }

    /**
     * Checks the notification data to find out if it is belong to the specific service.
     * It simply checks the <i>type</i> variable and compare it with the <b>serviceType</b> (name)
     *
     * @param data NotificationData to be checked
     * @param serviceType Type of the service
     * @return true if the notification is belong to the <i>serviceType</i> service
     */
    protected static boolean isPushMessageForService(NotificationData data, ServiceType serviceType)
    {
        Object type = data.getData("type");
        // Compared in this order so a missing or null "type" gives false instead of throwing.
        return serviceType.getServiceName().equals(type);
    }

    /**
     * This should be called by the actual MessageReceiver to register for any events
     * It adds this receiver to the notification engine for every topic
     * @attention Dont just call this from the base class constructor
     */
    public void registerForEvents()
    {
        // A repeat call only logs; the engine lists stay as they were.
        if(subscribed)
        {
            LogManager.log(LogLevel.ERROR, TAG, "Already subscribed to topics :  " + Arrays.toString(topics.toArray(new String[topics.size()])));
            return;
        }

        for(int i=0; i<topics.size();i++)
        {
            notificationEngine.addReceiverToMessageList(topics.get(i), this);
        }
        subscribed = true;
    }

    /**
     * This should be called by the actual MessageReceiver to unregister to any events
     * It removes this receiver from the notification engine for every topic
     */
    public void unregisterForEvents()
    {
        // Unlike registration, this does not return; the removal loop still runs and the flag is
        // cleared.
        if(!subscribed)
        {
            LogManager.log(LogLevel.ERROR, TAG, "Not subscribed to topics :  " + Arrays.toString(topics.toArray(new String[topics.size()])));
        }
        for(int i=0;i<topics.size();i++)
        {
            notificationEngine.removeReceiverFromMessageList(topics.get(i),this);
        }
        subscribed = false;
    }
}
