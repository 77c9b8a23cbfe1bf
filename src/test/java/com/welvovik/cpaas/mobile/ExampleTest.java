/*
 * Runs the SDK end to end for two users against StubServer. Both connect with every service, Alice
 * sends Bob an SMS and a chat message, Alice calls Bob and ends the call, and then both
 * disconnect. Each step registers a listener that sets an AtomicReference or appends to a list,
 * starts the action, and blocks in TestSupport.await, which idles the Robolectric main looper
 * until the listener has fired. The printed lines show the connection states, the received
 * messages and the call states each side saw.
 */
package com.welvovik.cpaas.mobile;

import com.welvovik.cpaas.mobile.authentication.api.ConnectionState;
import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.api.IncomingCallInterface;
import com.welvovik.cpaas.mobile.call.api.OutgoingCallCreationCallback;
import com.welvovik.cpaas.mobile.call.api.OutgoingCallInterface;
import com.welvovik.cpaas.mobile.messaging.api.InboundMessage;
import com.welvovik.cpaas.mobile.messaging.api.OutboundMessage;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatGroupParticipant;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatListener;
import com.welvovik.cpaas.mobile.messaging.sms.api.SMSListener;
import com.welvovik.cpaas.mobile.messaging.sms.api.SMSService;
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
        // All five ServiceType values, so each CPaaS holds SMS, chat, call, presence and address
        // book.
        ServiceType[] services = ServiceType.values();
        // connected returns only after connect succeeded and the state reads CONNECTED.
        TestSupport.User alice = TestSupport.connected("alice", services);
        TestSupport.User bob = TestSupport.connected("bob", services);
        print(alice);
        print(bob);

        AtomicReference<String> sms = new AtomicReference<>();
        // The listener is set before Alice sends, so that Bob's inbound message has a receiver
        // when it arrives.
        bob.cpaas.getSMSService().setSMSListener(new SMSListener() {
            public void outboundSMSMessageSent(OutboundMessage message) { }
            public void inboundSMSMessageReceived(InboundMessage message) {
                sms.set("bob: SMS from " + message.getSenderAddress() + ": " + message.getMessage());
            }
            public void SMSDeliveryStatusChanged(String messageID, String recipient, String status) { }
        });
        SMSService aliceSms = alice.cpaas.getSMSService();
        // Uses the first local address of each user's SMS service; get(0) throws
        // IndexOutOfBoundsException if a list is empty.
        aliceSms.createConversation(bob.cpaas.getSMSService().getLocalAddressList().get(0), aliceSms.getLocalAddressList().get(0))
                .send(aliceSms.createMessage("Hi Bob, it's Alice"), null);
        // Blocks until Bob's listener has set the reference, or fails after ten seconds.
        System.out.println(TestSupport.await(sms));

        // Chat: alice sends bob a message, and bob's listener prints it.
        AtomicReference<String> chat = new AtomicReference<>();
        bob.cpaas.getChatService().setChatListener(new ChatListener() {
            public void inboundChatMessageReceived(InboundMessage message) {
                chat.set(message.getSenderAddress() + ": " + message.getMessage());
            }
            public void chatDeliveryStatusChanged(String status, String transId, String address) { }
            public void chatParticipantStatusChanged(ChatGroupParticipant participant, String status) { }
            public void outboundChatMessageSent(OutboundMessage message) { }
            public void isComposingReceived(String sender, String state, long lastActive) { }
            public void groupChatSessionInvitation(List<ChatGroupParticipant> participants, String groupId, String subject) { }
            public void groupChatEventNotification(String groupId, String event, String source) { }
        });
        // Unlike the SMS, the chat is addressed by the user's name.
        alice.cpaas.getChatService().createConversation(bob.name)
                .send(alice.cpaas.getChatService().createMessage("Hello Bob"), null);
        System.out.println("bob: chat from " + TestSupport.await(chat));

        // The call runs after both messages, on the same connected users.
        call(alice, bob);

        // Each disconnect waits for DISCONNECTED, so the following prints show that state.
        disconnect(alice);
        disconnect(bob);
        print(alice);
        print(bob);
    }

    /** The caller calls the callee, the callee accepts, the caller ends the call. */
    private static void call(TestSupport.User caller, TestSupport.User callee) throws Exception {
        // Copy-on-write lists let the proxies append states while await reads them without
        // locking.
        List<CallState.Type> callerStates = new CopyOnWriteArrayList<>();
        List<CallState.Type> calleeStates = new CopyOnWriteArrayList<>();
        // The caller gets no incoming-call handler, so an incomingCall on its listener would throw
        // NullPointerException. The same listener is also passed to createOutgoingCall.
        CallApplicationListener callerListener = callListener(callerStates, null);
        caller.cpaas.getCallService().setCallApplicationListener(callerListener);
        callee.cpaas.getCallService().setCallApplicationListener(callListener(calleeStates, incoming -> {
            System.out.println(callee.name + ": incoming call from " + incoming.getCallerAddress() + " (" + incoming.getCallerName() + ")");
            incoming.acceptCall(false);
        }));
        AtomicReference<OutgoingCallInterface> call = new AtomicReference<>();
        // The created call is stored so that endCall can reach it once both sides report IN_CALL.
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
        // Ending the call is valid only after both state lists hold IN_CALL; the second wait then
        // needs ENDED on both sides.
        TestSupport.await(() -> callerStates.contains(CallState.Type.IN_CALL) && calleeStates.contains(CallState.Type.IN_CALL));
        call.get().endCall();
        TestSupport.await(() -> callerStates.contains(CallState.Type.ENDED) && calleeStates.contains(CallState.Type.ENDED));
        System.out.println(caller.name + ": call " + callerStates);
        System.out.println(callee.name + ": call " + calleeStates);
    }

    /** A call listener that records the call states it is told of and hands incoming calls on. */
    private static CallApplicationListener callListener(List<CallState.Type> states, Consumer<IncomingCallInterface> onIncoming) {
        // The proxy implements every method of CallApplicationListener. callStatusChanged appends
        // the state's type, incomingCall goes to onIncoming, Object methods such as toString go to
        // the states list, and any other method does nothing and returns null.
        return (CallApplicationListener) Proxy.newProxyInstance(ExampleTest.class.getClassLoader(),
                new Class<?>[] {CallApplicationListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("callStatusChanged")) {
                        // The CallState is the second argument of callStatusChanged.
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
        // value() fails the test if disconnect reports an error.
        TestSupport.Result done = new TestSupport.Result();
        user.cpaas.getAuthentication().disconnect(done);
        done.value();
        // The state can change after the callback, so this wait follows it.
        TestSupport.await(() -> user.cpaas.getAuthentication().getConnectionState() == ConnectionState.DISCONNECTED);
    }
}
