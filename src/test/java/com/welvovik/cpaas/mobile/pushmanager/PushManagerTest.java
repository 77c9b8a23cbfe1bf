/*
 * Tests the push manager against the StubServer and the handling of push notifications. Subscribe
 * makes a channel of type OMAPush that holds the device token and returns its callbackURL, and
 * checkPushSubscription reports that same URL. Refreshing the token yields a channel with the new
 * token and the original appId. Unsubscribe removes the channel, after which the check fails with
 * ERROR_NO_PUSH_SUBSCRIPTION. Injecting a push payload delivers an inbound SMS to the SMS
 * listener, and a NotificationData built from the same event survives Java serialization.
 */
package com.welvovik.cpaas.mobile.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvovik.cpaas.mobile.TestSupport;
import com.welvovik.cpaas.mobile.messaging.api.InboundMessage;
import com.welvovik.cpaas.mobile.messaging.api.OutboundMessage;
import com.welvovik.cpaas.mobile.messaging.sms.api.SMSListener;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.notification.NotificationProcessCallback;
import com.welvovik.cpaas.mobile.pushmanager.api.PushManager;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.services.ServiceType;
import com.welvovik.cpaas.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    /**
     * An inbound SMS notification in the JSON form a push carries; both the injection test and the
     * serialization test check its text "pushed".
     */
    private static final String EVENT = "{\"inboundSMSMessageNotification\":{\"inboundSMSMessage\":{\"senderAddress\":\"+15550001\","
            + "\"destinationAddress\":\"+15550002\",\"message\":\"pushed\",\"dateTime\":1,\"messageId\":\"m1\"},"
            + "\"dateTime\":1,\"id\":\"n1\"}}";

    /**
     * Picks the user's OMAPush channel out of all its channels, and returns null when there is
     * none; the check after unsubscribe depends on that null.
     */
    private static StubServer.Channel pushChannel(String user) throws Exception {
        for (StubServer.Channel channel : TestSupport.server().channelsOf(user)) {
            if (channel.type.equals("OMAPush")) {
                return channel;
            }
        }
        return null;
    }

    @Test
    public void subscribeCheckRefreshAndUnsubscribeFollowTheServersPushChannel() throws Exception {
        TestSupport.User user = TestSupport.connected("push-user", ServiceType.SMS);
        PushManager push = user.cpaas.getPushManager();

        TestSupport.Result subscribed = new TestSupport.Result();
        push.subscribe("com.example.app", "token-1", subscribed);
        String callbackURL = subscribed.value();
        StubServer.Channel channel = pushChannel("push-user");
        assertEquals(channel.callbackURL, callbackURL);
        // The device token passed to subscribe is stored in the channel's data as x-deviceToken.
        assertEquals("token-1", channel.channelData.get("x-deviceToken").getAsString());

        TestSupport.Result checked = new TestSupport.Result();
        push.checkPushSubscription(checked);
        assertEquals(channel.callbackURL, checked.value());

        TestSupport.Result refreshed = new TestSupport.Result();
        push.refreshDeviceToken("token-2", refreshed);
        callbackURL = refreshed.value();
        // The channel is looked up again, so the assertions hold whether the refresh kept the
        // channel or replaced it.
        StubServer.Channel renewed = pushChannel("push-user");
        assertEquals(renewed.callbackURL, callbackURL);
        assertEquals("token-2", renewed.channelData.get("x-deviceToken").getAsString());
        // Refresh is given only the new token, yet the appId from subscribe is carried over.
        assertEquals("com.example.app", renewed.channelData.get("appId").getAsString());

        TestSupport.Result unsubscribed = new TestSupport.Result();
        push.unsubscribe(unsubscribed);
        assertEquals("ok", unsubscribed.value());
        // After unsubscribe no OMAPush channel is left for the user.
        assertEquals(null, pushChannel("push-user"));

        TestSupport.Result notSubscribed = new TestSupport.Result();
        push.checkPushSubscription(notSubscribed);
        assertEquals(ErrorType.ERROR_NO_PUSH_SUBSCRIPTION, notSubscribed.error().getErrorType());
    }

    @Test
    public void anInjectedPushEventReachesItsServiceAndCompletes() throws Exception {
        TestSupport.User user = TestSupport.connected("push-inject", ServiceType.SMS);
        AtomicReference<InboundMessage> received = new AtomicReference<>();
        // Only inbound messages matter here; the other two callbacks are left empty.
        user.cpaas.getSMSService().setSMSListener(new SMSListener() {
            @Override
            public void inboundSMSMessageReceived(InboundMessage message) {
                received.set(message);
            }

            @Override
            public void outboundSMSMessageSent(OutboundMessage message) {
            }

            @Override
            public void SMSDeliveryStatusChanged(String messageID, String recipient, String status) {
            }
        });
        TestSupport.Result injected = new TestSupport.Result();
        // The payload is a map with one "event" entry whose value is the notification JSON as a
        // string.
        user.cpaas.getPushManager().injectPushMessage(Collections.singletonMap("event", EVENT), injected);

        // The callback's "ok" marks the end of processing; the message itself reaches the listener
        // separately, so it is awaited.
        assertEquals("ok", injected.value());
        assertEquals("pushed", TestSupport.await(received).getParts().get(0).getText());
    }

    /** A notification as the engine parses it, with the engine's callback, can be passed on serialized, e.g. in a bundle. */
    @Test
    public void aPushNotificationSurvivesSerialization() throws Exception {
        // The callback does nothing; it is there only so the object is built and serialized the
        // same way the engine builds it.
        NotificationData data = new NotificationData(new JSONObject(EVENT), new NotificationProcessCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(MobileError error) {
            }
        });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in the try block flushes it, so toByteArray below sees the whole
        // object.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(data);
        }
        NotificationData read;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (NotificationData) in.readObject();
        }
        // The notification type is the top-level key of the event JSON.
        assertEquals("inboundSMSMessageNotification", read.getNotificationType());
        assertEquals(data.getNotificationJSONString(), read.getNotificationJSONString());
        // getSubDataString reads "message" from the inboundSMSMessage object nested inside the
        // notification's body.
        assertEquals("pushed", read.getSubDataString("inboundSMSMessage", "message"));
    }
}
