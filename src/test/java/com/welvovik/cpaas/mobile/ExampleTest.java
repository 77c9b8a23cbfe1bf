package com.welvovik.cpaas.mobile;

import com.welvovik.cpaas.mobile.authentication.api.ConnectionState;
import com.welvovik.cpaas.mobile.messaging.api.InboundMessage;
import com.welvovik.cpaas.mobile.messaging.api.OutboundMessage;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatGroupParticipant;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatListener;
import com.welvovik.cpaas.mobile.messaging.sms.api.SMSListener;
import com.welvovik.cpaas.mobile.messaging.sms.api.SMSService;
import com.welvovik.cpaas.mobile.utilities.services.ServiceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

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

        AtomicReference<String> sms = new AtomicReference<>();
        bob.cpaas.getSMSService().setSMSListener(new SMSListener() {
            public void outboundSMSMessageSent(OutboundMessage message) { }
            public void inboundSMSMessageReceived(InboundMessage message) {
                sms.set("bob: SMS from " + message.getSenderAddress() + ": " + message.getMessage());
            }
            public void SMSDeliveryStatusChanged(String messageID, String recipient, String status) { }
        });
        SMSService aliceSms = alice.cpaas.getSMSService();
        aliceSms.createConversation(bob.cpaas.getSMSService().getLocalAddressList().get(0), aliceSms.getLocalAddressList().get(0))
                .send(aliceSms.createMessage("Hi Bob, it's Alice"), null);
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
        alice.cpaas.getChatService().createConversation(bob.name)
                .send(alice.cpaas.getChatService().createMessage("Hello Bob"), null);
        System.out.println("bob: chat from " + TestSupport.await(chat));

        disconnect(alice);
        disconnect(bob);
        print(alice);
        print(bob);
    }

    private static void print(TestSupport.User user) {
        System.out.println(user.name + ": " + user.cpaas.getAuthentication().getConnectionState());
    }

    private static void disconnect(TestSupport.User user) throws Exception {
        TestSupport.Result done = new TestSupport.Result();
        user.cpaas.getAuthentication().disconnect(done);
        done.value();
        TestSupport.await(() -> user.cpaas.getAuthentication().getConnectionState() == ConnectionState.DISCONNECTED);
    }
}
