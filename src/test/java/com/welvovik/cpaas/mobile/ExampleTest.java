package com.welvovik.cpaas.mobile;

import com.welvovik.cpaas.mobile.authentication.api.ConnectionState;
import com.welvovik.cpaas.mobile.authentication.api.DisconnectionCallback;
import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.api.IncomingCallInterface;
import com.welvovik.cpaas.mobile.call.api.OutgoingCallCreationCallback;
import com.welvovik.cpaas.mobile.call.api.OutgoingCallInterface;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.services.ServiceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * The library's example: two users on the stand-in server use the SDK as an app does, and what
 * each user's listeners receive is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

    @Test
    public void twoUsers() throws Exception {
        ServiceType[] services = ServiceType.values();
        TestSupport.User alice = TestSupport.connected("alice", services);
        TestSupport.User bob = TestSupport.connected("bob", services);
        print(alice);
        print(bob);

        call(alice, bob);

        disconnect(alice);
        disconnect(bob);
        print(alice);
        print(bob);
    }

    /** The caller calls the callee, the callee accepts, the caller ends the call. */
    private static void call(TestSupport.User caller, TestSupport.User callee) throws Exception {
        List<CallState.Type> callerStates = new CopyOnWriteArrayList<>();
        List<CallState.Type> calleeStates = new CopyOnWriteArrayList<>();
        CallApplicationListener callerListener = callListener(callerStates, null);
        caller.cpaas.getCallService().setCallApplicationListener(callerListener);
        callee.cpaas.getCallService().setCallApplicationListener(callListener(calleeStates, incoming -> {
            System.out.println(callee.name + ": incoming call from " + incoming.getCallerAddress() + " (" + incoming.getCallerName() + ")");
            incoming.acceptCall(false);
        }));
        AtomicReference<OutgoingCallInterface> call = new AtomicReference<>();
        caller.cpaas.getCallService().createOutgoingCall(callee.name, callerListener, new OutgoingCallCreationCallback() {
            @Override
            public void callCreated(OutgoingCallInterface created) {
                created.establishAudioCall();
                call.set(created);
            }

            @Override
            public void callCreationFailed(MobileError error) {
                System.out.println(caller.name + ": call not created: " + error.getErrorMessage());
            }
        });
        TestSupport.await(() -> callerStates.contains(CallState.Type.IN_CALL) && calleeStates.contains(CallState.Type.IN_CALL));
        call.get().endCall();
        TestSupport.await(() -> callerStates.contains(CallState.Type.ENDED) && calleeStates.contains(CallState.Type.ENDED));
        System.out.println(caller.name + ": call " + callerStates);
        System.out.println(callee.name + ": call " + calleeStates);
    }

    /** A call listener that records the call states it is told of and hands incoming calls on. */
    private static CallApplicationListener callListener(List<CallState.Type> states, Consumer<IncomingCallInterface> onIncoming) {
        return (CallApplicationListener) Proxy.newProxyInstance(ExampleTest.class.getClassLoader(),
                new Class<?>[] {CallApplicationListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("callStatusChanged")) {
                        states.add(((CallState) args[1]).getType());
                    } else if (method.getName().equals("incomingCall")) {
                        onIncoming.accept((IncomingCallInterface) args[0]);
                    } else if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(states, args);
                    }
                    return null;
                });
    }

    private static void print(TestSupport.User user) {
        System.out.println(user.name + ": " + user.cpaas.getAuthentication().getConnectionState());
    }

    private static void disconnect(TestSupport.User user) throws Exception {
        AtomicReference<String> done = new AtomicReference<>();
        user.cpaas.getAuthentication().disconnect(new DisconnectionCallback() {
            @Override
            public void onSuccess() {
                done.set("disconnected");
            }

            @Override
            public void onFail(MobileError error) {
                done.set("disconnect failed: " + error.getErrorMessage());
            }
        });
        TestSupport.await(done);
        TestSupport.await(() -> user.cpaas.getAuthentication().getConnectionState() == ConnectionState.DISCONNECTED);
    }
}
