package com.welvovik.cpaas.mobile.call;

import static com.welvovik.cpaas.mobile.call.CallTest.connect;
import static com.welvovik.cpaas.mobile.call.CallTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvovik.cpaas.mobile.TestSupport;
import com.welvovik.cpaas.mobile.call.CallTest.Party;
import com.welvovik.cpaas.mobile.call.api.CallInterface;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.api.IncomingCallInterface;
import com.welvovik.cpaas.mobile.call.api.OutgoingCallCreationCallback;
import com.welvovik.cpaas.mobile.call.api.OutgoingCallInterface;
import com.welvovik.cpaas.mobile.call.operations.ExecutorStates;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.webrtc.ICEOptions;
import com.welvovik.cpaas.stub.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Transfers, three-way join, custom parameters on accept and mid-call, slow start and trickle ICE between users on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CallControlTest {

    @Rule
    public TestName test = new TestName();

    private Party party(String suffix) throws Exception {
        return new Party("callctl-" + test.getMethodName() + "-" + suffix);
    }

    private static CallState.Type state(CallInterface call) {
        return call.getCallState().getType();
    }

    /** Waits until the call's operation has sent its request; the SDK reads the response on the main looper. */
    private static void sent(CallInterface call) {
        TestSupport.await(() -> ((Call) call).getOperationExecutor().getExecuterState() == ExecutorStates.SENDING_REST);
    }

    /** The session as the stand-in server holds it, polled on the party's own session URL. */
    private static JsonObject session(Party party, String sessionId) {
        try {
            HttpURLConnection poll = (HttpURLConnection) new URL("http://" + StubServer.HOST + ":" + TestSupport.server().restPort()
                    + "/cpaas/webrtcsignaling/v1/" + party.user.name + "/sessions/" + sessionId).openConnection();
            poll.setRequestProperty("Authorization", "Bearer " + party.user.accessToken);
            try (InputStreamReader body = new InputStreamReader(poll.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(body).getAsJsonObject().getAsJsonObject("wrtcsSession");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The far party is moved to the target, who is invited without SDP and accepts with its own offer (slow start). */
    @Test
    public void blindTransferInvitesTheTargetWithoutSdp() throws Exception {
        Party a = party("a");
        Party b = party("b");
        Party c = party("c");
        OutgoingCallInterface call = connect(a, b, false);
        ((Call) call).transferCall(c.user.name);
        a.await("ENDED");
        IncomingCallInterface invited = TestSupport.await(c.incoming);
        assertEquals(b.user.name, invited.getCallerAddress());

        invited.acceptCall(false);
        c.await("acceptCallSucceed");
        assertEquals(CallState.Type.IN_CALL, state(invited));
        assertEquals(CallState.Type.IN_CALL, state(b.incoming.get()));
        invited.endCall();
        b.await("ENDED");
    }

    @Test
    public void transferToAnUnknownUserFailsAndTheCallStaysUp() throws Exception {
        Party a = party("a");
        Party b = party("b");
        OutgoingCallInterface call = connect(a, b, false);
        ((Call) call).transferCall("callctl-nobody");
        sent(call);
        TestSupport.await(() -> a.seen.stream().anyMatch(event -> event.startsWith("errorReceived: ")));
        idle(call);
        assertEquals(CallState.Type.IN_CALL, state(call));
        call.holdCall();
        a.await("holdCallSucceed");
        assertFalse(b.seen.contains("ENDED"));
        call.endCall();
        b.await("ENDED");
    }

    /**
     * Both of the transferor's calls are held; the far party gets an offer without SDP (slow start), answers it
     * with a new offer, and the target answers that.
     */
    @Test
    public void consultativeTransferReoffersTheFarPartyWithoutSdp() throws Exception {
        Party a = party("a");
        Party b = party("b");
        Party c = party("c");
        OutgoingCallInterface toB = connect(a, b, false);
        toB.holdCall();
        a.await("holdCallSucceed");
        b.await("REMOTELY_HELD");
        idle(b.incoming.get());
        a.seen.clear();
        OutgoingCallInterface toC = connect(a, c, false);
        toC.holdCall();
        a.await("holdCallSucceed");
        c.await("REMOTELY_HELD");
        idle(c.incoming.get());

        ((Call) toB).consultativeTransfer(toC);
        b.await("videoStopSucceed");
        TestSupport.await(() -> state(toB) == CallState.Type.ENDED && state(toC) == CallState.Type.ENDED
                && state(b.incoming.get()) == CallState.Type.IN_CALL && state(c.incoming.get()) == CallState.Type.IN_CALL);
        b.incoming.get().endCall();
        c.await("ENDED");
    }

    /** The joined call is one session for the three users: the two old calls end for the joining user only. */
    @Test
    public void threeWayCallJoinsTwoSessions() throws Exception {
        Party a = party("a");
        Party b = party("b");
        Party c = party("c");
        OutgoingCallInterface toB = connect(a, b, false);
        a.seen.clear();
        OutgoingCallInterface toC = connect(a, c, false);
        AtomicReference<OutgoingCallInterface> created = new AtomicReference<>();
        ((CPaaSCallService) a.user.cpaas.getCallService()).createThreeWayCall(toB.getSessionId(), toC.getSessionId(), a.listener,
                new OutgoingCallCreationCallback() {
                    @Override
                    public void callCreated(OutgoingCallInterface call) {
                        created.set(call);
                    }

                    @Override
                    public void callCreationFailed(MobileError error) {
                        fail(error.getErrorMessage());
                    }
                });
        OutgoingCallInterface joined = TestSupport.await(created);
        joined.establishAudioCall();
        TestSupport.await(() -> state(joined) == CallState.Type.IN_CALL);
        TestSupport.await(() -> state(toB) == CallState.Type.ENDED && state(toC) == CallState.Type.ENDED);
        idle(b.incoming.get());
        idle(c.incoming.get());
        assertEquals(CallState.Type.IN_CALL, state(b.incoming.get()));
        assertEquals(CallState.Type.IN_CALL, state(c.incoming.get()));

        joined.endCall();
        b.await("ENDED");
        c.await("ENDED");
    }

    @Test
    public void customParametersAreSentOnAcceptAndInTheCall() throws Exception {
        Party a = party("a");
        Party b = party("b");
        OutgoingCallInterface call = CallTest.dial(a, b, null, false);
        b.incoming.get().acceptCall(false, Map.of("X-Accept", "yes"));
        b.await("acceptCallSucceed");
        a.await("IN_CALL");
        b.await("IN_CALL");
        idle(call);
        assertEquals("X-Accept=yes", customParameter(b, call));
        ((Call) call).sendCustomParameters(Map.of("X-Note", "hello"));
        sent(call);
        idle(call);
        assertEquals("X-Note=hello", customParameter(b, call));
        call.endCall();
        b.await("ENDED");
    }

    private static String customParameter(Party party, CallInterface call) {
        JsonObject parameter = session(party, call.getSessionId()).getAsJsonArray("x-customParameters").get(0).getAsJsonObject();
        return parameter.get("name").getAsString() + "=" + parameter.get("value").getAsString();
    }

    /** With trickle ICE the descriptions go out before the candidates; ICE connects on the candidates sent after them. */
    @Test
    public void trickleIceCandidatesReachThePeer() throws Exception {
        Configuration.getInstance().setIceOption(ICEOptions.ICE_TRICKLE);
        try {
            Party a = party("a");
            Party b = party("b");
            OutgoingCallInterface call = connect(a, b, false);
            // Robolectric's clock stands still: the ICE sender's batching delay passes only as it is advanced.
            TestSupport.await(() -> {
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                return a.seen.contains("iceConnected") && b.seen.contains("iceConnected");
            });
            call.endCall();
            b.await("ENDED");
        } finally {
            Configuration.getInstance().setIceOption(ICEOptions.ICE_VANILLA);
        }
    }

    /**
     * The callee's custom parameters wait for their response (read on the main looper, which is not run here)
     * when the caller's hold offer comes: the callee refuses the offer at the server, which then has no offer
     * waiting for an answer.
     */
    @Test
    public void remoteOfferDuringAnOperationIsRejected() throws Exception {
        Party a = party("a");
        Party b = party("b");
        OutgoingCallInterface call = connect(a, b, false);
        IncomingCallInterface incoming = b.incoming.get();
        String firstOffer = session(b, incoming.getSessionId()).getAsJsonObject("offer").get("sdp").getAsString();
        ((Call) incoming).sendCustomParameters(Map.of("X-Busy", "1"));
        call.holdCall();
        withoutMainLooper(() -> {
            JsonObject session = session(b, incoming.getSessionId());
            return !session.has("update") && !firstOffer.equals(session.getAsJsonObject("offer").get("sdp").getAsString());
        });
        idle(incoming);
        assertEquals(CallState.Type.IN_CALL, state(incoming));
        call.endCall();
        b.await("ENDED");
    }

    private static void withoutMainLooper(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
