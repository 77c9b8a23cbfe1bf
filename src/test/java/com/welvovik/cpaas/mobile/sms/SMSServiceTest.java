/*
 * Exercises the SMS service end to end between two users, each wrapped in a Party that connects
 * with the SMS service, takes its first local address and registers itself as the SMS listener.
 * The helpers turn the callback API into blocking calls: each passes a callback that writes its
 * outcome, a success value or the MobileError, into an AtomicReference, then hands that reference
 * to TestSupport.await. done and page build on those outcomes to assert success or cast the
 * result, while the tests check sends, listener events, paging, single fetches and deletes. Each
 * test connects users under names of its own.
 */
package com.welvovik.cpaas.mobile.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welvovik.cpaas.mobile.TestSupport;
import com.welvovik.cpaas.mobile.messaging.api.Conversation;
import com.welvovik.cpaas.mobile.messaging.api.FetchCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessageCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchOptions;
import com.welvovik.cpaas.mobile.messaging.api.FetchResult;
import com.welvovik.cpaas.mobile.messaging.api.InboundMessage;
import com.welvovik.cpaas.mobile.messaging.api.Message;
import com.welvovik.cpaas.mobile.messaging.api.MessagingCallback;
import com.welvovik.cpaas.mobile.messaging.api.OutboundMessage;
import com.welvovik.cpaas.mobile.messaging.sms.api.FetchCriteria;
import com.welvovik.cpaas.mobile.messaging.sms.api.SMSListener;
import com.welvovik.cpaas.mobile.messaging.sms.api.SMSService;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.services.ServiceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** SMS between two connected users on the stand-in server, through CPaaS.getSMSService(). */
@RunWith(RobolectricTestRunner.class)
public class SMSServiceTest {

    /** A connected user whose SMS listener keeps the last event of each kind. */
    private static final class Party implements SMSListener {
        final SMSService sms;
        /**
         * This party's address: other parties send to it, and it is the local side of every
         * conversation this party opens.
         */
        final String did;
        /**
         * The listener stores only the latest event of each kind, so a later event of the same
         * kind replaces an earlier one.
         */
        final AtomicReference<InboundMessage> inbound = new AtomicReference<>();
        final AtomicReference<OutboundMessage> outbound = new AtomicReference<>();
        /**
         * Kept as {messageID, recipient, status} so a test can compare the whole event with one
         * assertArrayEquals.
         */
        final AtomicReference<String[]> delivery = new AtomicReference<>();

        Party(String name) throws Exception {
            sms = TestSupport.connected(name, ServiceType.SMS).cpaas.getSMSService();
            // get(0) throws IndexOutOfBoundsException if the connected user has no local address.
            did = sms.getLocalAddressList().get(0);
            sms.setSMSListener(this);
        }

        public void outboundSMSMessageSent(OutboundMessage message) {
            outbound.set(message);
        }

        public void inboundSMSMessageReceived(InboundMessage message) {
            inbound.set(message);
        }

        public void SMSDeliveryStatusChanged(String messageID, String recipient, String status) {
            delivery.set(new String[]{messageID, recipient, status});
        }

        /**
         * Asks the service for a conversation on each call, with remote as the far address and did
         * as the local one.
         */
        Conversation with(String remote) {
            return sms.createConversation(remote, did);
        }
    }

    /** Sends text from one party to an address and returns the message once send succeeded. */
    private static OutboundMessage send(Party from, String to, String text) {
        // The message is created before the send so the caller gets back the same object the send
        // works on; tests then read its id, status and timestamp.
        OutboundMessage message = from.sms.createMessage(text);
        done(callback -> from.with(to).send(message, callback));
        return message;
    }

    /**
     * A MobileError never equals "ok", so a failed operation ends the test with an assertion
     * failure that shows the error.
     */
    private static void done(Consumer<MessagingCallback> call) {
        assertEquals("ok", outcome(call));
    }

    /**
     * Returns "ok" after onSuccess or the MobileError given to onFail, so callers that expect a
     * failure can test it with instanceof.
     */
    private static Object outcome(Consumer<MessagingCallback> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new MessagingCallback() {
            public void onSuccess() {
                result.set("ok");
            }

            public void onFail(MobileError error) {
                result.set(error);
            }
        });
        return TestSupport.await(result);
    }

    /** The outcome of a fetch: a FetchResult, or the MobileError given to onFail. */
    private static <T> Object fetch(Consumer<FetchCallback<T>> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new FetchCallback<T>() {
            public void onSuccess(FetchResult<T> page) {
                result.set(page);
            }

            public void onFail(MobileError error) {
                result.set(error);
            }
        });
        return TestSupport.await(result);
    }

    /**
     * If the fetch failed, the cast of the MobileError to FetchResult throws ClassCastException,
     * so a failed page also fails the test.
     */
    @SuppressWarnings("unchecked")
    private static <T> FetchResult<T> page(Consumer<FetchCallback<T>> call) {
        return (FetchResult<T>) fetch(call);
    }

    /**
     * Same pattern as fetch: the returned object is the Message or the MobileError.
     */
    private static Object fetchMessage(Conversation conversation, String id) {
        AtomicReference<Object> result = new AtomicReference<>();
        conversation.fetchMessage(id, new FetchMessageCallback() {
            public void onSuccess(Message message) {
                result.set(message);
            }

            public void onFail(MobileError error) {
                result.set(error);
            }
        });
        return TestSupport.await(result);
    }

    /**
     * Message bodies in the order the page lists them.
     */
    private static List<String> texts(FetchResult<List<Message>> page) {
        List<String> texts = new ArrayList<>();
        page.getResult().forEach(message -> texts.add(message.getMessage()));
        return texts;
    }

    /**
     * Right after a successful send, the message must carry an id, the status DeliveredToNetwork
     * and a positive timestamp.
     */
    @Test
    public void sendGivesTheMessageItsIdAndStatus() throws Exception {
        Party alice = new Party("sms-send-a");
        Party bob = new Party("sms-send-b");
        OutboundMessage message = send(alice, bob.did, "hello");
        assertNotNull(message.getMessageId());
        assertEquals("DeliveredToNetwork", message.getStatus());
        assertTrue(message.getTimestamp() > 0);
    }

    /**
     * Both listeners see the message: the recipient gets it as inbound, and the sender's own
     * listener gets it as outbound, with the same id, text and addresses.
     */
    @Test
    public void recipientReceivesAndSenderGetsTheEcho() throws Exception {
        Party alice = new Party("sms-recv-a");
        Party bob = new Party("sms-recv-b");
        String id = send(alice, bob.did, "hi bob").getMessageId();
        InboundMessage in = TestSupport.await(bob.inbound);
        assertEquals(List.of(id, "hi bob", alice.did, bob.did),
                List.of(in.getMessageId(), in.getMessage(), in.getSenderAddress(), in.getDestinationAddress()));
        OutboundMessage echo = TestSupport.await(alice.outbound);
        assertEquals(List.of(id, "hi bob", alice.did, bob.did),
                List.of(echo.getMessageId(), echo.getMessage(), echo.getSenderAddress(), echo.getDestinationAddress()));
    }

    /**
     * The sender's listener is told that the recipient's copy reached DeliveredToTerminal.
     */
    @Test
    public void deliveryStatusReachesTheSender() throws Exception {
        Party alice = new Party("sms-dlv-a");
        Party bob = new Party("sms-dlv-b");
        String id = send(alice, bob.did, "delivered?").getMessageId();
        assertArrayEquals(new String[]{id, bob.did, "DeliveredToTerminal"}, TestSupport.await(alice.delivery));
    }

    /**
     * Two conversations with max(1): the first page holds only the one with bob and has a next
     * page, and the next page holds the number no user has and ends the paging.
     */
    @Test
    public void fetchConversationsFirstAndNextPage() throws Exception {
        Party alice = new Party("sms-convs-a");
        Party bob = new Party("sms-convs-b");
        send(alice, bob.did, "to bob");
        send(alice, "+15550100", "to a number no user has");
        FetchCriteria criteria = new FetchCriteria().fetchOptions(new FetchOptions().max(1));
        FetchResult<List<Conversation>> first = page(callback -> alice.sms.fetchConversations(criteria, callback));
        assertEquals(1, first.getResult().size());
        assertEquals(bob.did, first.getResult().get(0).getParticipant());
        assertEquals("to bob", first.getResult().get(0).getLastText());
        assertTrue(first.hasNext());
        // first::getNext fits Consumer<FetchCallback<T>>, so the next page is fetched through the
        // same blocking helper.
        FetchResult<List<Conversation>> next = page(first::getNext);
        assertEquals("+15550100", next.getResult().get(0).getParticipant());
        assertEquals(alice.did, next.getResult().get(0).getLocalAddress());
        assertFalse(next.hasNext());
    }

    /**
     * Three messages with max(2): the first page gives "one" and "two" in sending order and the
     * next page gives "three"; read from bob's side, they are inbound.
     */
    @Test
    public void fetchMessagesFirstAndNextPage() throws Exception {
        Party alice = new Party("sms-msgs-a");
        Party bob = new Party("sms-msgs-b");
        for (String text : List.of("one", "two", "three")) {
            send(alice, bob.did, text);
        }
        FetchResult<List<Message>> first = page(callback -> bob.with(alice.did).fetchMessages(new FetchOptions().max(2), callback));
        assertEquals(List.of("one", "two"), texts(first));
        assertTrue(first.getResult().get(0) instanceof InboundMessage);
        FetchResult<List<Message>> next = page(first::getNext);
        assertEquals(List.of("three"), texts(next));
        assertFalse(next.hasNext());
    }

    /**
     * Fetched from the sender's side, the message comes back as an OutboundMessage with the id the
     * send assigned.
     */
    @Test
    public void fetchOneMessage() throws Exception {
        Party alice = new Party("sms-one-a");
        Party bob = new Party("sms-one-b");
        String id = send(alice, bob.did, "just this").getMessageId();
        Message message = (Message) fetchMessage(alice.with(bob.did), id);
        assertEquals(id, message.getMessageId());
        assertEquals("just this", message.getMessage());
        assertTrue(message instanceof OutboundMessage);
    }

    /**
     * Deleting from bob's conversation leaves alice's copy, so bob sees only "keep" while alice
     * still sees both.
     */
    @Test
    public void deleteOneMessage() throws Exception {
        Party alice = new Party("sms-delm-a");
        Party bob = new Party("sms-delm-b");
        String id = send(alice, bob.did, "keep not").getMessageId();
        send(alice, bob.did, "keep");
        Conversation conversation = bob.with(alice.did);
        done(callback -> conversation.deleteMessage(id, callback));
        // This fetchMessages form takes only the callback, so the page uses the service's default
        // options.
        assertEquals(List.of("keep"), texts(page(conversation::fetchMessages)));
        assertEquals(List.of("keep not", "keep"), texts(page(alice.with(bob.did)::fetchMessages)));
    }

    /**
     * Deleting bob's conversation leaves bob with none while alice keeps hers.
     */
    @Test
    public void deleteConversation() throws Exception {
        Party alice = new Party("sms-delc-a");
        Party bob = new Party("sms-delc-b");
        send(alice, bob.did, "soon gone");
        done(bob.with(alice.did)::deleteConversation);
        FetchResult<List<Conversation>> left = page(bob.sms::fetchConversations);
        assertTrue(left.getResult().isEmpty());
        // With no assignment target, the explicit type argument gives T for this call.
        assertEquals(1, SMSServiceTest.<List<Conversation>>page(alice.sms::fetchConversations).getResult().size());
    }

    /**
     * One message with max(5) fits in one page, so hasNext is false and a getNext anyway must fail
     * through onFail. A fetch or delete by an unknown id must fail as well.
     */
    @Test
    public void pagingStopsWithoutNextAndUnknownMessageFails() throws Exception {
        Party alice = new Party("sms-rule-a");
        Party bob = new Party("sms-rule-b");
        send(alice, bob.did, "only one");
        FetchResult<List<Message>> all = page(callback -> bob.with(alice.did).fetchMessages(new FetchOptions().max(5), callback));
        assertEquals(List.of("only one"), texts(all));
        assertFalse(all.hasNext());
        assertTrue(fetch(all::getNext) instanceof MobileError);
        assertTrue(fetchMessage(bob.with(alice.did), "no-such-id") instanceof MobileError);
        assertTrue(outcome(callback -> bob.with(alice.did).deleteMessage("no-such-id", callback)) instanceof MobileError);
    }
}
