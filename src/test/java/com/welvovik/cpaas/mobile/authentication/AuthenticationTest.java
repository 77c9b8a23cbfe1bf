/*
 * Tests the SDK's authentication against the StubServer. Connect opens a channel and subscribes
 * the requested services, and a live channelInfo passed to connect reuses its channel. The
 * server's connCheck is acknowledged and renews the channel info, disconnect deletes the channel,
 * and unreadable id tokens or refused access tokens fail without leaving anything behind. The
 * listener writes every connection state and channel info into one shared list, which the tests
 * poll with TestSupport.await because the callbacks come asynchronously. Each test uses its own
 * user name, so channels and subscriptions on the shared server never mix between tests.
 */
package com.welvovik.cpaas.mobile.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvovik.cpaas.mobile.CPaaS;
import com.welvovik.cpaas.mobile.TestSupport;
import com.welvovik.cpaas.mobile.authentication.api.AuthenticationListener;
import com.welvovik.cpaas.mobile.authentication.api.ConnectionState;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.services.ServiceType;
import com.welvovik.cpaas.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    /**
     * A CopyOnWriteArrayList lets the test thread stream over the list while listener callbacks
     * append to it.
     */
    private final List<Object> heard = new CopyOnWriteArrayList<>();

    /**
     * Both kinds of events go into one list in the order they arrive; tests tell them apart by
     * type (ConnectionState or String).
     */
    private final AuthenticationListener listener = new AuthenticationListener() {
        @Override
        public void connectionStatusChanged(ConnectionState connectionState) {
            heard.add(connectionState);
        }

        @Override
        public void onChannelInfoChanged(String channelInfo) {
            heard.add(channelInfo);
        }
    };

    @Test
    public void connectOpensANewChannelAndSubscribesEveryService() throws Exception {
        // ServiceType.values() asks for every service, which is why the loop below checks the
        // call, sms and chat subscriptions.
        TestSupport.User user = TestSupport.user("auth-new", ServiceType.values());
        user.cpaas.getAuthentication().setAuthenticationListener(listener);
        TestSupport.Result result = new TestSupport.Result();
        user.cpaas.getAuthentication().connect(user.idToken, user.accessToken, 3600, result);
        String channelInfo = result.value();

        StubServer server = TestSupport.server();
        StubServer.Channel channel = server.channelsOf("auth-new").get(0);
        // The channel URL inside channelInfo must end with the id of the channel the server made,
        // followed by "/websocket".
        assertTrue(AuthenticationHelper.getChannelUrlFromChannelInfo(channelInfo).endsWith(channel.id + "/websocket"));
        for (String service : new String[]{"call", "sms", "chat"}) {
            // Every service's subscription must point at that same channel.
            assertEquals(channel.id, server.subscription(service, "auth-new"));
        }
        // CONNECTED and the server-side socket both appear only after the websocket opens, so they
        // are polled rather than asserted at once.
        TestSupport.await(() -> heard.contains(ConnectionState.CONNECTED));
        TestSupport.await(() -> channel.socket != null);
    }

    @Test
    public void connectWithNoServicesSucceedsOnTheChannelAlone() throws Exception {
        TestSupport.connected("auth-none");
        // With no services the connect still makes exactly one channel.
        assertEquals(1, TestSupport.server().channelsOf("auth-none").size());
    }

    @Test
    public void connectWithALiveChannelInfoReusesTheChannel() throws Exception {
        TestSupport.User user = TestSupport.connected("auth-reuse", ServiceType.SMS);
        // A second CPaaS built on the same services acts as a restarted app that kept only the
        // saved channelInfo.
        CPaaS restarted = new CPaaS(user.cpaas.getServices());
        TestSupport.Result result = new TestSupport.Result();
        restarted.getAuthentication().connect(user.idToken, user.accessToken, 3600, user.channelInfo, result);

        assertEquals(user.channelInfo, result.value());
        // The same channelInfo comes back and the server still holds one channel, so no new
        // channel was opened.
        assertEquals(1, TestSupport.server().channelsOf("auth-reuse").size());
        TestSupport.await(() -> restarted.getAuthentication().getConnectionState() == ConnectionState.CONNECTED);

        TestSupport.Result disconnected = new TestSupport.Result();
        restarted.getAuthentication().disconnect(disconnected);
        assertEquals("ok", disconnected.value());
        // Disconnecting the reused channel deletes it on the server as well.
        assertTrue(TestSupport.server().channelsOf("auth-reuse").isEmpty());
    }

    @Test
    public void aConnCheckIsAcknowledgedAndRenewsTheChannelInfo() throws Exception {
        TestSupport.User user = TestSupport.connected("auth-conncheck", ServiceType.SMS);
        user.cpaas.getAuthentication().setAuthenticationListener(listener);
        StubServer.Channel channel = TestSupport.server().channelsOf("auth-conncheck").get(0);

        TestSupport.server().connCheck(channel, 600);

        // The acknowledgement must echo the 600 passed to connCheck as its channelLifetime.
        TestSupport.await(() -> channel.received.contains("{\"connAck\":{\"channelLifetime\":600}}"));
        TestSupport.await(() -> heard.stream().anyMatch(item -> item instanceof String));
        String channelInfo = (String) heard.stream().filter(item -> item instanceof String).findFirst().get();
        // The renewed channel info still names the same channel: its resourceURL plus
        // "/websocket".
        assertEquals(channel.resourceURL + "/websocket", AuthenticationHelper.getChannelUrlFromChannelInfo(channelInfo));
    }

    @Test
    public void disconnectDeletesTheChannelAndClosesTheSocket() throws Exception {
        TestSupport.User user = TestSupport.connected("auth-disconnect", ServiceType.SMS);
        StubServer.Channel channel = TestSupport.server().channelsOf("auth-disconnect").get(0);
        TestSupport.Result result = new TestSupport.Result();
        user.cpaas.getAuthentication().disconnect(result);

        assertEquals("ok", result.value());
        assertTrue(TestSupport.server().channelsOf("auth-disconnect").isEmpty());
        // The server clears channel.socket once the websocket closes.
        TestSupport.await(() -> channel.socket == null);
        TestSupport.await(() -> user.cpaas.getAuthentication().getConnectionState() == ConnectionState.DISCONNECTED);
    }

    @Test
    public void connectFailsOnAnIdTokenThatIsNoJwtAndOnARefusedAccessToken() throws Exception {
        TestSupport.User user = TestSupport.user("auth-refused", ServiceType.SMS);
        TestSupport.Result notAJwt = new TestSupport.Result();
        user.cpaas.getAuthentication().connect("not-a-jwt", user.accessToken, 60, notAJwt);
        assertNotNull(notAJwt.error());

        TestSupport.Result refused = new TestSupport.Result();
        user.cpaas.getAuthentication().connect(user.idToken, "not-issued", 60, refused);
        // A refused access token gives ERROR_INVALID_ACCESS_TOKEN and leaves no channel and no sms
        // subscription.
        assertEquals(ErrorType.ERROR_INVALID_ACCESS_TOKEN, refused.error().getErrorType());
        assertTrue(TestSupport.server().channelsOf("auth-refused").isEmpty());
        assertFalse(heard.contains(ConnectionState.CONNECTED));
        assertNull(TestSupport.server().subscription("sms", "auth-refused"));
    }

    /** A token that can't be read fails the connect; the name from the user's earlier token is not used instead. */
    @Test
    public void connectFailsOnAnIdTokenThatIsNoJwtOrLacksAClaimAfterAnEarlierConnect() throws Exception {
        TestSupport.User user = TestSupport.connected("auth-badtoken", ServiceType.SMS);
        // The token has three dot-separated parts; the middle part is unpadded URL-safe base64 of
        // JSON with only preferred_username, so it has a JWT's shape but lacks the other claims.
        String nameOnly = "x." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString("{\"preferred_username\":\"auth-badtoken\"}".getBytes(StandardCharsets.UTF_8)) + ".";
        for (String idToken : new String[]{"not-a-jwt", nameOnly}) {
            TestSupport.Result onNewChannel = new TestSupport.Result();
            user.cpaas.getAuthentication().connect(idToken, user.accessToken, 60, onNewChannel);
            // Both the new-channel connect and the connect with the live channelInfo must fail
            // with ERROR_VALIDITY.
            assertEquals(ErrorType.ERROR_VALIDITY, onNewChannel.error().getErrorType());
            TestSupport.Result onLiveChannel = new TestSupport.Result();
            user.cpaas.getAuthentication().connect(idToken, user.accessToken, 60, user.channelInfo, onLiveChannel);
            assertEquals(ErrorType.ERROR_VALIDITY, onLiveChannel.error().getErrorType());
        }
        // The failed connects add no channel: only the one from TestSupport.connected remains.
        assertEquals(1, TestSupport.server().channelsOf("auth-badtoken").size());
    }
}
