/*
 * Base for messaging back ends: it holds the user's info, the service description and subscription
 * counters, and declares the conversation and subscription operations that AbstractConversation
 * forwards to. Its helpers build request values from the user info: the user name, an
 * authorization string and a client correlator.
 */
package com.welvovik.cpaas.mobile.messaging;

import com.welvovik.cpaas.mobile.messaging.api.FetchCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessageCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchOptions;
import com.welvovik.cpaas.mobile.messaging.api.Message;
import com.welvovik.cpaas.mobile.messaging.api.MessagingCallback;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.services.ServiceInfo;
import com.welvovik.cpaas.mobile.utilities.services.ServiceSubscriptionCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractMessagingService {
    protected ServiceInfo info;
    protected MessagingThreadDispatcher threadDispatcher;
    /**
     * Counters start at 0 and are atomic, so they can be incremented from several threads without
     * extra locking.
     */
    protected AtomicInteger subscriptionCount = new AtomicInteger(0);
    protected AtomicInteger subscriptionFailures = new AtomicInteger(0);
    @SuppressWarnings("unused")
    private final NotificationEngine notificationEngine;

    protected AbstractMessagingService(UserInfo userInfo, NotificationEngine notificationEngine, ServiceInfo info){
        this.userInfo = userInfo;
        this.notificationEngine = notificationEngine;
        this.info = info;
    }

    public abstract void deleteConversation(AbstractConversation conversation,MessagingCallback callback);
    public abstract void fetchMessages(AbstractConversation conversation, FetchOptions options, FetchCallback<List<Message>> callback);
    public abstract void fetchMessage(AbstractConversation conversation, String messageId, FetchMessageCallback callback);
    public abstract void deleteMessage(AbstractConversation conversation, String messageId, MessagingCallback callback);
    public abstract void subscribe(String address, ServiceSubscriptionCallback callback);

    /**
     * Assigned once in the constructor; getUserName and getAuthToken read it, so a null value
     * makes those calls fail.
     */
    protected final UserInfo userInfo;
    protected String TAG = "AbstractMessagingService";

    public ServiceInfo getServiceInfo(){
        return info;
    }

    protected String getUserName()
    {
        return userInfo.getUserName();
    }

    protected String getAuthToken()
    {
        // Builds an HTTP bearer authorization value; an access token abc gives "Bearer abc".
        return "Bearer " + userInfo.getAccessToken();
    }

    protected String getClientCorrelator()
    {
        // Stays null when Globals.getClientCorrelator throws MobileException; the error is printed
        // and callers receive null.
        String clientCorrelator = null;
        try {
            clientCorrelator = Globals.getClientCorrelator(getUserName());
        } catch (MobileException e) {
            e.printStackTrace();
        }
        return clientCorrelator;
    }

}
