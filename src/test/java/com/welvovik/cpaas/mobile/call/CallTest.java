/*
 * Drives real calls between users connected through TestSupport, using the SDK's call service and
 * call interfaces. A proxy listener records each CallApplicationListener event as a string in
 * Party.seen, and tests wait on those strings. dial creates and establishes an outgoing call, then
 * waits until the callee's incomingCall has delivered the IncomingCallInterface. connect adds the
 * accept, waits for IN_CALL on both sides, then waits for the caller's executor to go idle. The
 * static package-level helpers Party, dial, connect and idle are also used from CallControlTest.
 * Tests that change the shared Configuration singleton restore it in finally.
 */
package com.welvovik.cpaas.mobile.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.hardware.Camera;

import com.welvovik.cpaas.mobile.TestSupport;
import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.api.CallInterface;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.api.CallStatistic;
import com.welvovik.cpaas.mobile.call.api.IncomingCallInterface;
import com.welvovik.cpaas.mobile.call.api.OutgoingCallCreationCallback;
import com.welvovik.cpaas.mobile.call.api.OutgoingCallInterface;
import com.welvovik.cpaas.mobile.call.api.ProcessListener;
import com.welvovik.cpaas.mobile.call.operations.ExecutorStates;
import com.welvovik.cpaas.mobile.core.webrtc.view.VideoView;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.services.ServiceType;
import com.welvovik.cpaas.mobile.utilities.webrtc.ICEServers;
import com.welvovik.cpaas.stub.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Calls between two users on the stand-in server, through CallService and the call interfaces. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * Supplies the running method's name, which party puts into each user name.
     */
    @Rule
    public TestName test = new TestName();

    /** A connected user whose CallApplicationListener records what it is told. */
    static final class Party {
        /**
         * Connected with the CALL service only.
         */
        final TestSupport.User user;
        /**
         * Listener method names; callStatusChanged as the new state's name, failures with their message, ICE
         * state infos (callAdditionalInfoChanged) as their type, e.g. iceConnected.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();
        /**
         * Holds the latest incoming call; dial waits for it to become non-null.
         * incomingCallIsRejectedOrIgnored clears it with getAndSet(null) so its second dial waits
         * for a new call.
         */
        final AtomicReference<IncomingCallInterface> incoming = new AtomicReference<>();
        final CallApplicationListener listener;

        Party(String name) throws Exception {
            user = TestSupport.connected(name, ServiceType.CALL);
            // A dynamic proxy answers every listener method with one handler, so listener methods
            // need no individual overrides here.
            listener = (CallApplicationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {CallApplicationListener.class}, (proxy, method, args) -> {
                        // equals, hashCode and toString are answered by the seen list, so the
                        // proxy still behaves as an ordinary object.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(seen, args);
                        }
                        String event = method.getName();
                        // Not an else branch: after storing the call, incomingCall also falls
                        // through to the last branch and is recorded as "incomingCall".
                        if (event.equals("incomingCall")) {
                            incoming.set((IncomingCallInterface) args[0]);
                        }
                        // args[1] is the new CallState; its type name, such as "IN_CALL" or
                        // "ENDED", is what await looks for.
                        if (event.equals("callStatusChanged")) {
                            seen.add(((CallState) args[1]).getType().name());
                        } else if (event.equals("callAdditionalInfoChanged") && "iceState".equals(((Map<?, ?>) args[1]).get("action"))) {
                            seen.add((String) ((Map<?, ?>) args[1]).get("type"));
                        } else if (!event.equals("callAdditionalInfoChanged") && !event.equals("mediaAttributesChanged")) {
                            // A trailing MobileError turns the entry into "name: message", e.g.
                            // "holdCallFailed: Another operation is in progress", which tests
                            // match with startsWith.
                            seen.add(args[args.length - 1] instanceof MobileError
                                    ? event + ": " + ((MobileError) args[args.length - 1]).getErrorMessage() : event);
                        }
                        // A null return suits the listener methods this handler answers, since it
                        // records events and returns nothing.
                        return null;
                    });
            // Registered on the service so incoming calls reach this listener; outgoing calls get
            // it passed explicitly in dial.
            user.cpaas.getCallService().setCallApplicationListener(listener);
        }

        /**
         * Entries are never removed except by clear, so an identical earlier event satisfies this
         * wait; tests clear seen before waiting on a second call's events.
         */
        void await(String event) {
            TestSupport.await(() -> seen.contains(event));
        }
    }

    /**
     * For example "call-muteDtmfAndStatistics-a", so users differ between tests and between
     * parties.
     */
    private Party party(String suffix) throws Exception {
        return new Party("call-" + test.getMethodName() + "-" + suffix);
    }

    /** The caller creates a call to the callee and establishes it; returns once the callee is told. */
    static OutgoingCallInterface dial(Party caller, Party callee, String callerName, Boolean video) {
        AtomicReference<OutgoingCallInterface> created = new AtomicReference<>();
        OutgoingCallCreationCallback callback = new OutgoingCallCreationCallback() {
            @Override
            public void callCreated(OutgoingCallInterface call) {
                created.set(call);
            }

            @Override
            public void callCreationFailed(MobileError error) {
                fail(error.getErrorMessage());
            }
        };
        // A null callerName selects the overload without a display name;
        // outgoingCallRingsIsAnsweredAndEndedByCaller then expects the user name plus " given" on
        // the callee side.
        if (callerName == null) {
            caller.user.cpaas.getCallService().createOutgoingCall(callee.user.name, caller.listener, callback);
        } else {
            caller.user.cpaas.getCallService().createOutgoingCall(callee.user.name, callerName, caller.listener, callback);
        }
        OutgoingCallInterface call = TestSupport.await(created);
        // Boolean rather than boolean allows three cases: null is an audio-only call, and true or
        // false goes to establishCall.
        if (video == null) {
            call.establishAudioCall();
        } else {
            call.establishCall(video);
        }
        // The caller's success alone does not show the callee has been told, so both waits are
        // needed before b.incoming can be used.
        caller.await("establishCallSucceeded");
        TestSupport.await(() -> callee.incoming.get() != null);
        return call;
    }

    /**
     * A call the callee has accepted: both sides IN_CALL, and done applying the answer (the caller is IN_CALL
     * before its answer operation ends).
     */
    static OutgoingCallInterface connect(Party caller, Party callee, boolean video) {
        OutgoingCallInterface call = dial(caller, callee, null, video);
        callee.incoming.get().acceptCall(video);
        callee.await("acceptCallSucceed");
        caller.await("IN_CALL");
        callee.await("IN_CALL");
        // Without this wait, an operation started right after connect, such as holdCall, can be
        // refused with "Another operation is in progress".
        idle(call);
        return call;
    }

    /** Waits until the call runs no operation: after a re-offer, until its answer has reached the server. */
    static void idle(CallInterface call) {
        // The cast means this works only for the SDK's own Call implementation.
        TestSupport.await(() -> ((Call) call).getOperationExecutor().getExecuterState() == ExecutorStates.IDLE);
    }

    /**
     * The caller stays DIALING until the ringing feedback moves it to RINGING; after the caller
     * ends the call, neither side has active calls left.
     */
    @Test
    public void outgoingCallRingsIsAnsweredAndEndedByCaller() throws Exception {
        Party a = party("a");
        Party b = party("b");
        OutgoingCallInterface call = dial(a, b, null, null);
        IncomingCallInterface incoming = b.incoming.get();
        assertEquals(a.user.name, incoming.getCallerAddress());
        assertEquals(a.user.name + " given", incoming.getCallerName());
        assertEquals(a.user.name + " given", incoming.getOriginatorName());
        assertEquals(CallState.Type.DIALING, call.getCallState().getType());

        incoming.sendRingingFeedback();
        b.await("ringingFeedbackSucceeded");
        a.await("RINGING");
        incoming.acceptCall(false);
        a.await("IN_CALL");
        b.await("IN_CALL");
        assertFalse(incoming.canReceiveVideo());

        call.endCall();
        a.await("ENDED");
        b.await("ENDED");
        assertTrue(a.seen.contains("endCallSucceeded"));
        assertTrue(a.user.cpaas.getCallService().getActiveCalls().isEmpty());
        assertTrue(b.user.cpaas.getCallService().getActiveCalls().isEmpty());
    }

    /**
     * The callee learns video is possible from the offer, and the caller learns it once the video
     * answer is applied.
     */
    @Test
    public void videoCallWithCallerNameIsAcceptedAndEndedByCallee() throws Exception {
        Party a = party("a");
        Party b = party("b");
        OutgoingCallInterface call = dial(a, b, "Anna", true);
        assertEquals(b.user.name, call.getCalleeAddress());
        IncomingCallInterface incoming = b.incoming.get();
        assertTrue(incoming.canReceiveVideo());
        incoming.acceptCall(true);
        a.await("IN_CALL");
        b.await("acceptCallSucceed");
        assertTrue(call.canReceiveVideo());

        incoming.endCall();
        b.await("ENDED");
        a.await("ENDED");
    }

    /**
     * A reject ends the caller's call. An ignore ends only the callee's side, so the caller sees
     * no ENDED until it ends the call itself.
     */
    @Test
    public void incomingCallIsRejectedOrIgnored() throws Exception {
        Party a = party("a");
        Party b = party("b");
        dial(a, b, null, null);
        b.incoming.getAndSet(null).rejectCall();
        b.await("rejectCallSucceeded");
        a.await("ENDED");

        // Cleared so that the second call's awaits cannot match events left from the first call.
        a.seen.clear();
        b.seen.clear();
        OutgoingCallInterface second = dial(a, b, null, null);
        IncomingCallInterface ignored = b.incoming.get();
        ignored.ignoreCall();
        b.await("ignoreSucceed");
        assertEquals(CallState.Type.ENDED, ignored.getCallState().getType());
        assertFalse(a.seen.contains("ENDED"));
        second.endCall();
        a.await("ENDED");
    }

    @Test
    public void muteDtmfAndStatistics() throws Exception {
        Party a = party("a");
        Party b = party("b");
        OutgoingCallInterface call = connect(a, b, false);

        call.mute();
        a.await("muteCallSucceed");
        assertTrue(call.isMute());
        call.unMute();
        a.await("unMuteCallSucceed");
        assertFalse(call.isMute());
        assertTrue(call.sendDTMF('5'));
        AtomicReference<CallStatistic[]> statistics = new AtomicReference<>();
        call.getRTPStatistics(statistics::set);
        // The statistics callback must deliver a non-empty array for an established call.
        assertTrue(TestSupport.await(statistics).length > 0);
        call.endCall();
        b.await("ENDED");
    }

    /**
     * Both views start at the 640x480 ratio. Switching the capture device to 1280x720 changes the
     * local ratio, and changeVideoResolution(480, 640) gives 0.75. After videoStop, the remote
     * side must lose video, and idle(incoming) waits for its answer before canReceiveVideo is
     * checked.
     */
    @Test
    public void inCallVideoControlsAndViews() throws Exception {
        Party a = party("a");
        Party b = party("b");
        OutgoingCallInterface call = connect(a, b, true);
        IncomingCallInterface incoming = b.incoming.get();
        incoming.setLocalVideoView(new VideoView(RuntimeEnvironment.getApplication(), null));
        incoming.setRemoteVideoView(new VideoView(RuntimeEnvironment.getApplication(), null));
        TestSupport.await(() -> incoming.getMediaAttributes().getLocalVideoAspectRatio() == 640f / 480
                && incoming.getMediaAttributes().getRemoteVideoAspectRatio() == 640f / 480);

        List<Object> switched = new CopyOnWriteArrayList<>();
        // Camera.Size is a non-static inner class, so building one needs a Camera instance.
        Camera.Size size = Camera.open().new Size(1280, 720);
        incoming.setCaptureDevice(0, size, new ProcessListener() {
            @Override
            public void onSuccess() {
                switched.add("done");
            }

            @Override
            public void onFailed(MobileError error) {
                switched.add(error);
            }
        });
        TestSupport.await(() -> !switched.isEmpty());
        assertEquals(0, incoming.getActiveCamera());
        TestSupport.await(() -> incoming.getMediaAttributes().getLocalVideoAspectRatio() == 1280f / 720);
        incoming.changeVideoResolution(480, 640);
        TestSupport.await(() -> incoming.getMediaAttributes().getLocalVideoAspectRatio() == 480f / 640);

        call.videoStop();
        a.await("videoStopSucceed");
        TestSupport.await(() -> !call.getMediaAttributes().getLocalVideo());
        TestSupport.await(() -> !incoming.getMediaAttributes().getRemoteVideo());
        idle(incoming);
        assertFalse(incoming.canReceiveVideo());
        call.videoStart();
        a.await("videoStartSucceed");
        TestSupport.await(() -> call.getMediaAttributes().getLocalVideo());
        TestSupport.await(() -> incoming.getMediaAttributes().getRemoteVideo());
        idle(incoming);
        assertTrue(incoming.canReceiveVideo());
        // The switch listener must have been called exactly once, with success.
        assertEquals(List.of("done"), switched);
        call.endCall();
        b.await("ENDED");
    }

    @Test
    public void turnCredentialsAreFetchedOnConnCheck() throws Exception {
        Configuration configuration = Configuration.getInstance();
        // Configuration is a singleton shared by later tests, so the previous servers are restored
        // in finally.
        ICEServers saved = configuration.getICEServers();
        ICEServers servers = new ICEServers();
        servers.addICEServer("turn:127.0.0.1:3478?transport=udp");
        configuration.setICEServers(servers);
        try {
            Party a = party("a");
            CPaaSCallService service = (CPaaSCallService) a.user.cpaas.getCallService();
            // No TURN credentials exist until the server sends a connection check on the user's
            // channel.
            assertNull(service.getUserInfo().getTurnCredentials());
            StubServer server = TestSupport.server();
            server.connCheck(server.channelsOf(a.user.name).get(0), 3600);
            TestSupport.await(() -> service.getUserInfo().getTurnCredentials() != null);
            // The credential user name is expected to end with ":" and the SDK user's name.
            assertTrue(service.getUserInfo().getTurnCredentials().getUsername().endsWith(":" + a.user.name));
        } finally {
            configuration.setICEServers(saved);
        }
    }

    @Test
    public void auditsKeepTheCallUpUntilTheSessionIsClosed() throws Exception {
        // Frequent audits let several run during the wait below while the call stays IN_CALL; 30
        // is set back in finally for later tests.
        Configuration.getInstance().setAuditFrequence(1);
        try {
            Party a = party("a");
            Party b = party("b");
            OutgoingCallInterface call = connect(a, b, false);
            long until = System.currentTimeMillis() + 2500;
            TestSupport.await(() -> System.currentTimeMillis() > until);
            assertEquals(CallState.Type.IN_CALL, call.getCallState().getType());

            // The session is ended on the server for the caller's leg without the caller's SDK
            // (as from another device): the callee is told, the caller's next audit finds it closed.
            StubServer server = TestSupport.server();
            HttpURLConnection delete = (HttpURLConnection) new URL("http://" + StubServer.HOST + ":" + server.restPort()
                    + "/cpaas/webrtcsignaling/v1/" + a.user.name + "/sessions/" + call.getSessionId()).openConnection();
            delete.setRequestMethod("DELETE");
            delete.setRequestProperty("Authorization", "Bearer " + a.user.accessToken);
            // The server answers 204 to the session delete.
            assertEquals(204, delete.getResponseCode());
            b.await("ENDED");
            a.await("ENDED");
            // The caller learns of the closed session from its audit, so it ends with
            // ENDED_BY_ERROR rather than a normal end.
            assertEquals(CallState.ENDED_BY_ERROR, call.getCallState().getStatusCode());
        } finally {
            Configuration.getInstance().setAuditFrequence(30);
        }
    }

    /** Hold and unhold from both sides: each side's state follows the direction of the other's SDP. */
    @Test
    public void holdAndUnholdFollowTheSdpDirection() throws Exception {
        Party a = party("a");
        Party b = party("b");
        OutgoingCallInterface call = connect(a, b, false);
        IncomingCallInterface incoming = b.incoming.get();
        call.holdCall();
        call.holdCall();
        a.await("holdCallSucceed");
        assertTrue(a.seen.stream().anyMatch(event -> event.startsWith("holdCallFailed: Another operation is in progress")));
        assertEquals(CallState.Type.ON_HOLD, call.getCallState().getType());
        b.await("REMOTELY_HELD");
        idle(incoming);

        incoming.holdCall();
        b.await("holdCallSucceed");
        assertEquals(CallState.Type.ON_DOUBLE_HOLD, incoming.getCallState().getType());
        a.await("ON_DOUBLE_HOLD");
        idle(call);
        call.unHoldCall();
        a.await("unHoldCallSucceed");
        assertEquals(CallState.Type.REMOTELY_HELD, call.getCallState().getType());
        TestSupport.await(() -> incoming.getCallState().getType() == CallState.Type.ON_HOLD);
        idle(incoming);
        incoming.unHoldCall();
        b.await("unHoldCallSucceed");
        assertEquals(CallState.Type.IN_CALL, incoming.getCallState().getType());
        TestSupport.await(() -> call.getCallState().getType() == CallState.Type.IN_CALL);
        call.endCall();
        b.await("ENDED");
    }

    /**
     * Accepting with video on an audio-only offer fails and ends the callee's side; the caller
     * must still end its own call.
     */
    @Test
    public void videoAcceptOfAnAudioOnlyOfferFails() throws Exception {
        Party a = party("a");
        Party b = party("b");
        OutgoingCallInterface call = dial(a, b, null, null);
        b.incoming.get().acceptCall(true);
        TestSupport.await(() -> b.seen.stream().anyMatch(event -> event.startsWith("acceptCallFailed")));
        b.await("ENDED");
        call.endCall();
        a.await("ENDED");
    }
}
