/*
 * Runs the chat service end to end under Robolectric with three users that are connected once
 * through TestSupport and shared by every test. The tests check both the SDK callbacks and what
 * each user's ChatListener recorded. Any callback interface is built as a dynamic proxy that
 * reports the called method's name and its first argument. call waits for that report, and ok also
 * requires a method name containing "Success". Listener calls pile up per user in the static heard
 * map across all tests, and heard polls it for the first match, so predicates pick entries by
 * message or group id, not by order.
 */
package com.welvovik.cpaas.mobile.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.welvovik.cpaas.mobile.TestSupport;
import com.welvovik.cpaas.mobile.messaging.api.Attachment;
import com.welvovik.cpaas.mobile.messaging.api.Conversation;
import com.welvovik.cpaas.mobile.messaging.api.FetchCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchConversationCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchConversationsCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessageCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessagesCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchOptions;
import com.welvovik.cpaas.mobile.messaging.api.FetchResult;
import com.welvovik.cpaas.mobile.messaging.api.InboundMessage;
import com.welvovik.cpaas.mobile.messaging.api.Message;
import com.welvovik.cpaas.mobile.messaging.api.MessagingCallback;
import com.welvovik.cpaas.mobile.messaging.api.OutboundMessage;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatConversation;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatGroup;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatGroupParticipant;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatListener;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatMessageStatusListener;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatService;
import com.welvovik.cpaas.mobile.messaging.chat.api.DownloadCompleteListener;
import com.welvovik.cpaas.mobile.messaging.chat.api.FetchAllParticipantsForGroupCallback;
import com.welvovik.cpaas.mobile.messaging.chat.api.FetchGroupCallback;
import com.welvovik.cpaas.mobile.messaging.chat.api.FetchGroupsCallback;
import com.welvovik.cpaas.mobile.messaging.chat.api.FetchParticipantForGroupCallback;
import com.welvovik.cpaas.mobile.messaging.chat.api.UploadCompleteListener;
import com.welvovik.cpaas.mobile.utilities.services.ServiceType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatTest.FileUris.class)
public class ChatTest {

    /** Robolectric types and sizes only content-provider Uris; an app's file Uris get both here. */
    @Implements(ContentResolver.class)
    public static class FileUris extends ShadowContentResolver {
        /**
         * Every Uri gets the same MIME type, whatever its extension.
         */
        @Implementation
        protected String getType(Uri uri) {
            return "text/plain";
        }

        @Implementation
        protected Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored; the single row holds only SIZE, the
            // byte length of the file at the Uri's path (0 if no file exists there).
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.SIZE});
            cursor.addRow(new Object[]{new File(uri.getPath()).length()});
            return cursor;
        }
    }

    /** Users shared by the tests, and each one's ChatListener calls as [method, arguments...]. */
    private static TestSupport.User alice, bob, carol;
    /**
     * Keyed by user name, with calls in arrival order. Being static, it keeps entries from earlier
     * test methods, so a matcher that only checks the method name could be satisfied by an older
     * call.
     */
    private static final Map<String, List<List<Object>>> heard = new ConcurrentHashMap<>();

    /**
     * Each test gets a fresh directory, removed afterwards, for upload sources and download
     * targets.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void users() throws Exception {
        // The server call runs before every test, ahead of the null check; the users are created
        // only once, on the first test, because the fields are static.
        TestSupport.server();
        // All three users are set together, so checking one is enough.
        if (alice == null) {
            alice = user("chat-alice");
            bob = user("chat-bob");
            carol = user("chat-carol");
        }
    }

    private static TestSupport.User user(String name) throws Exception {
        TestSupport.User user = TestSupport.connected(name, ServiceType.CHAT);
        // A copy-on-write list, because listener calls can be added while heard is streaming over
        // the same list.
        List<List<Object>> calls = new CopyOnWriteArrayList<>();
        heard.put(name, calls);
        // Each ChatListener method is recorded under its own name, so
        // inboundChatMessageReceived(m) becomes ["inboundChatMessageReceived", m].
        chat(user).setChatListener(proxy(ChatListener.class, (method, args) -> {
            List<Object> call = new ArrayList<>(Arrays.asList(args));
            call.add(0, method);
            calls.add(call);
        }));
        return user;
    }

    @Test
    public void sendsOneToOneMessage() {
        OutboundMessage message = chat(alice).createMessage("hello bob");
        ok(MessagingCallback.class, cb -> conversation(alice, bob).send(message, cb));
        // Waits until bob's listener has received the message with this id, then returns it.
        InboundMessage in = inbound(bob, message.getMessageId());
        assertEquals("hello bob", in.getMessage());
        assertEquals(alice.name, in.getSenderAddress());
        assertFalse(in.isGroupChat()); // a 1:1 path is told apart from a group one
        // Matching on the message id keeps an outboundChatMessageSent left over from another test
        // from passing this check.
        heard(alice, "outboundChatMessageSent", c -> message.getMessageId().equals(((OutboundMessage) c.get(1)).getMessageId()));
    }

    @Test
    public void composingAndDisplayedReachTheOtherSide() {
        ok(MessagingCallback.class, cb -> conversation(alice, bob).sendComposing(true, cb));
        // The expected arguments are the sender's address and then the state "active" that
        // sendComposing(true) produces.
        heard(bob, "isComposingReceived", c -> c.get(1).equals(alice.name) && c.get(2).equals("active"));
        String id = send(alice, bob, "seen?");
        ok(MessagingCallback.class, cb -> conversation(bob, alice).sendDisplayed(id, cb));
        // The whole recorded call is compared, so the arguments must come in this order: status,
        // message id, then the participant who displayed the message.
        heard(alice, "chatDeliveryStatusChanged", c -> c.equals(Arrays.asList("chatDeliveryStatusChanged", "Displayed", id, bob.name)));
    }

    @Test
    public void messageStatus() {
        String id = send(alice, bob, "status?");
        heard(alice, "chatDeliveryStatusChanged", c -> c.equals(Arrays.asList("chatDeliveryStatusChanged", "Delivered", id, bob.name)));
        // The Delivered event is awaited first, so the status query runs after delivery has been
        // reported.
        assertEquals("Delivered", ok(ChatMessageStatusListener.class, cb -> chat(alice).getChatMessageStatus(id, bob.name, cb)));
    }

    @Test
    public void fetchesAndDeletesConversationsAndMessages() {
        // Only the first id is kept, for the later fetchMessage and deleteMessage.
        String first = send(alice, carol, "one");
        send(alice, carol, "two");
        send(alice, carol, "three");
        List<Conversation> all = ok(FetchConversationsCallback.class, cb -> chat(carol).fetchConversations(cb));
        // anyMatch, because carol may hold conversations from other tests; this one must show the
        // last text sent.
        assertTrue(all.stream().anyMatch(c -> c.getParticipant().equals(alice.name) && c.getLastText().equals("three")));
        Conversation conversation = ok(FetchConversationCallback.class, cb -> chat(carol).fetchConversation(alice.name, cb));
        // The length of 3 counts the three sends above; no other test sends one-to-one between
        // alice and carol.
        assertEquals(3, conversation.getLength());

        // max(2) pages the three messages: 2 on this page, then getNext returns the remaining one,
        // "three", with no further page.
        FetchResult<List<Message>> page = ok(FetchCallback.class, cb -> conversation.fetchMessages(new FetchOptions().max(2), cb));
        assertEquals(2, page.getResult().size());
        FetchResult<List<Message>> next = ok(FetchCallback.class, cb -> page.getNext(cb));
        assertEquals("three", next.getResult().get(0).getMessage());
        assertFalse(next.hasNext());
        Message one = ok(FetchMessageCallback.class, cb -> conversation.fetchMessage(first, cb));
        assertEquals("one", one.getMessage());

        // After the first message is deleted, 3 - 1 = 2 remain.
        ok(MessagingCallback.class, cb -> conversation.deleteMessage(first, cb));
        FetchResult<List<Message>> left = ok(FetchCallback.class, cb -> conversation.fetchMessages(cb));
        assertEquals(2, left.getResult().size());
        ok(MessagingCallback.class, cb -> conversation.deleteConversation(cb));
        // Once the conversation is deleted, fetching it must reach onFail; only the callback name
        // is checked.
        assertEquals("onFail", call(FetchConversationCallback.class, cb -> chat(carol).fetchConversation(alice.name, cb)).get(0));
    }

    @Test
    public void attachmentIsUploadedSentAndDownloaded() throws Exception {
        // Registers the txt extension with Robolectric's MimeTypeMap so a lookup by extension can
        // resolve text/plain.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        // 10,000 bytes of 'x'. This length is checked against the uploaded size, the upload totals
        // and the download progress.
        byte[] bytes = new byte[10_000];
        Arrays.fill(bytes, (byte) 'x');
        File source = folder.newFile("notes.txt");
        Files.write(source.toPath(), bytes);
        List<Long> up = new CopyOnWriteArrayList<>();
        Attachment uploaded = ok(UploadCompleteListener.class,
                cb -> chat(alice).uploadAttachment(Uri.fromFile(source), (done, total) -> up.add(total), cb));
        assertEquals(bytes.length, uploaded.getSize());
        assertTrue(up.contains((long) bytes.length));

        OutboundMessage message = chat(alice).createMessage("a file");
        message.attachFile(uploaded);
        ok(MessagingCallback.class, cb -> conversation(alice, bob).send(message, cb));
        // Index 1: the file is expected as the second part of the received message.
        Attachment received = inbound(bob, message.getMessageId()).getParts().get(1).getFile();
        assertEquals(uploaded.getLink(), received.getLink());
        assertEquals("text/plain", received.getContentType());

        List<Long> down = new CopyOnWriteArrayList<>();
        // The target ends in a slash and names an "in" directory that the test itself does not
        // create.
        String target = folder.getRoot() + "/in/";
        // The success callback's argument is the saved file's path, and its bytes must equal the
        // source's.
        String path = ok(DownloadCompleteListener.class, cb -> chat(bob).downloadAttachment(received.getLink(), target, "notes.txt",
                (done, total) -> down.add(done), cb));
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
        assertTrue(down.contains((long) bytes.length));
    }

    @Test
    public void cancelledUploadReportsSo() throws Exception {
        File source = folder.newFile("big.txt");
        Files.write(source.toPath(), new byte[1_000_000]);
        // The expected list is [callback name, first argument], so uploadFail must carry exactly
        // this message. The cancel is issued right after uploadAttachment returns.
        assertEquals(Arrays.asList("uploadFail", "Request was cancelled"), call(UploadCompleteListener.class,
                cb -> chat(alice).uploadAttachment(Uri.fromFile(source), (done, total) -> { }, cb).cancel()));
    }

    @Test
    public void groupInvitationsAndParticipants() {
        // Both invitees must receive an invitation before either one answers.
        ChatGroup created = ok(FetchGroupCallback.class, cb -> chat(alice).createGroup("team", "subject", null, true,
                Arrays.asList(participant(bob), participant(carol)), cb));
        String id = created.getId();
        invited(bob, id);
        invited(carol, id);
        ok(MessagingCallback.class, cb -> chat(bob).acceptGroupInvitation(id, cb));
        // Waits for alice to hear bob's status change to Connected.
        statusHeard(alice, bob, "Connected");
        ok(MessagingCallback.class, cb -> chat(carol).declineGroupInvitation(id, cb));
        statusHeard(alice, carol, "Declined");

        List<ChatGroup> groups = ok(FetchGroupsCallback.class, cb -> chat(bob).fetchAllGroups(cb));
        assertTrue(groups.stream().anyMatch(g -> g.getId().equals(id) && g.isConnected()));
        assertEquals(id, ((ChatGroup) ok(FetchGroupCallback.class, cb -> chat(bob).fetchGroup(id, cb))).getId());
        List<ChatGroupParticipant> members = ok(FetchAllParticipantsForGroupCallback.class, cb -> chat(bob).fetchAllParticipantsForGroup(id, cb));
        // Exactly alice and bob, in this order; carol declined and is not listed.
        assertEquals(Arrays.asList(alice.name, bob.name), members.stream().map(ChatGroupParticipant::getAddress).collect(Collectors.toList()));

        ok(MessagingCallback.class, cb -> chat(alice).addParticipantToGroup(id, carol.name, cb));
        // Adding carol again puts her back in the group as Invited.
        assertEquals("Invited", ((ChatGroupParticipant) ok(FetchParticipantForGroupCallback.class,
                cb -> chat(alice).fetchParticipantForGroup(id, carol.name, cb))).getStatus());
        ok(MessagingCallback.class, cb -> chat(alice).removeParticipantFromGroup(id, carol.name, cb));
        // The event's arguments are the group id, the event name and alice as the one who removed
        // her.
        heard(carol, "groupChatEventNotification", c -> c.equals(Arrays.asList("groupChatEventNotification", id, "ParticipantRemoved", alice.name)));

        ok(MessagingCallback.class, cb -> chat(bob).leaveGroup(id, cb));
        // Leaving shows as Disconnected, and rejoining restores Connected.
        statusHeard(alice, bob, "Disconnected");
        ok(MessagingCallback.class, cb -> chat(bob).rejoinGroup(id, cb));
        assertEquals("Connected", ((ChatGroupParticipant) ok(FetchParticipantForGroupCallback.class,
                cb -> chat(alice).fetchParticipantForGroup(id, bob.name, cb))).getStatus());

        ok(MessagingCallback.class, cb -> chat(alice).deleteGroup(id, cb));
        // Deleting the group is announced to bob with alice as the actor.
        heard(bob, "groupChatEventNotification", c -> c.equals(Arrays.asList("groupChatEventNotification", id, "GroupDeleted", alice.name)));
    }

    @Test
    public void groupMessagesAndSessions() {
        // Returns only after bob has accepted.
        String id = groupWithBob();
        ChatConversation group = ok(FetchConversationCallback.class, cb -> chat(alice).fetchGroupChatSession(id, cb));
        OutboundMessage message = chat(alice).createMessage("hello group");
        ok(MessagingCallback.class, cb -> group.sendGroupChatMessage(message, cb));
        String mid = message.getMessageId();
        assertTrue(inbound(bob, mid).isGroupChat()); // a group path is told apart from a 1:1 one
        assertEquals("Delivered", ok(ChatMessageStatusListener.class,
                cb -> chat(alice).fetchGroupChatMessageStatusForParticipant(id, mid, bob.name, cb)));

        // Exactly 1 because the group was created just now; 10 is the maximum number to fetch.
        List<Message> messages = ok(FetchMessagesCallback.class, cb -> group.fetchGroupChatMessages(10, cb));
        assertEquals(1, messages.size());
        assertEquals("hello group", messages.get(0).getMessage());
        assertEquals("hello group", ((Message) ok(FetchMessageCallback.class, cb -> group.fetchGroupChatMessage(mid, cb))).getMessage());
        ok(MessagingCallback.class, cb -> group.deleteGroupChatMessage(mid, cb));
        // ok's result type is inferred from its target; with no target here, the cast supplies it.
        assertTrue(((List<Message>) ok(FetchMessagesCallback.class, cb -> group.fetchGroupChatMessages(10, cb))).isEmpty());

        List<Conversation> sessions = ok(FetchConversationsCallback.class, cb -> chat(bob).fetchAllGroupChatSessions(cb));
        // Group sessions report the group id as their participant.
        assertTrue(sessions.stream().anyMatch(c -> c.getParticipant().equals(id)));
    }

    @Test
    public void extendsConversationToGroup() {
        // Extending alice's one-to-one conversation with bob makes a group that adds carol, so
        // both bob and carol receive an invitation.
        ChatGroup group = ok(FetchGroupCallback.class, cb -> conversation(alice, bob).extend("more", "subject", null, true,
                Collections.singletonList(participant(carol)), cb));
        invited(bob, group.getId());
        invited(carol, group.getId());
    }

    @Test
    public void sendToUnknownGroupAndDeleteOfUnknownMessageFail() {
        // The name matches no group, so the group send must fail, as must deleting a message id
        // that doesn't exist.
        ChatConversation unknown = (ChatConversation) chat(alice).createConversation("no-such-group");
        assertEquals("onFail", call(MessagingCallback.class, cb -> unknown.sendGroupChatMessage(chat(alice).createMessage("lost"), cb)).get(0));
        assertEquals("onFail", call(MessagingCallback.class, cb -> conversation(alice, bob).deleteMessage("no-such-id", cb)).get(0));
    }

    // ---------------------------------------------------------------- helpers

    private static ChatService chat(TestSupport.User user) {
        return user.cpaas.getChatService();
    }

    private static ChatConversation conversation(TestSupport.User from, TestSupport.User to) {
        return (ChatConversation) chat(from).createConversation(to.name);
    }

    private static ChatGroupParticipant participant(TestSupport.User user) {
        // Participants are always made through alice's service, whichever user they name.
        return chat(alice).createChatGroupParticipant(user.name);
    }

    private String send(TestSupport.User from, TestSupport.User to, String text) {
        OutboundMessage message = chat(from).createMessage(text);
        // A new conversation object is created for each send.
        ok(MessagingCallback.class, cb -> conversation(from, to).send(message, cb));
        return message.getMessageId();
    }

    /** A group of alice's that bob has joined. */
    private String groupWithBob() {
        ChatGroup group = ok(FetchGroupCallback.class, cb -> chat(alice).createGroup("pair", "subject", null, true,
                Collections.singletonList(participant(bob)), cb));
        invited(bob, group.getId());
        ok(MessagingCallback.class, cb -> chat(bob).acceptGroupInvitation(group.getId(), cb));
        return group.getId();
    }

    private static InboundMessage inbound(TestSupport.User user, String messageId) {
        // Element 1 is the listener's first argument, the InboundMessage.
        return (InboundMessage) heard(user, "inboundChatMessageReceived", c -> messageId.equals(((InboundMessage) c.get(1)).getMessageId())).get(1);
    }

    private static void invited(TestSupport.User user, String groupId) {
        // Element 2 is the invitation's second argument, the group id.
        heard(user, "groupChatSessionInvitation", c -> groupId.equals(c.get(2)));
    }

    private static void statusHeard(TestSupport.User user, TestSupport.User about, String status) {
        // The first argument is the participant and the second the new status.
        heard(user, "chatParticipantStatusChanged", c -> about.name.equals(((ChatGroupParticipant) c.get(1)).getAddress()) && status.equals(c.get(2)));
    }

    /** Waits for a ChatListener call of the user that passes the test, and returns it. */
    private static List<Object> heard(TestSupport.User user, String method, Predicate<List<Object>> test) {
        AtomicReference<List<Object>> found = new AtomicReference<>();
        TestSupport.await(() -> {
            // The whole list is rescanned on each poll, and findFirst returns the earliest
            // matching call.
            heard.get(user.name).stream().filter(c -> c.get(0).equals(method) && test.test(c)).findFirst().ifPresent(found::set);
            return found.get() != null;
        });
        return found.get();
    }

    /** Makes an SDK call with a callback of the given type and waits for it: [callback method, its argument]. */
    private static <T> List<Object> call(Class<T> type, Consumer<T> action) {
        AtomicReference<List<Object>> result = new AtomicReference<>();
        // Only the first argument is kept, and a callback with no arguments gives [name, null]. A
        // later callback call replaces the earlier one.
        action.accept(proxy(type, (method, args) -> result.set(Arrays.asList(method, args.length == 0 ? null : args[0]))));
        return TestSupport.await(result);
    }

    /** As call, for a call that must succeed; returns what the success callback got. */
    @SuppressWarnings("unchecked")
    private <T, R> R ok(Class<T> type, Consumer<T> action) {
        List<Object> result = call(type, action);
        // Any callback whose name contains "Success" counts as success. Anything else fails the
        // test with the method name and its argument.
        if (!result.get(0).toString().contains("Success")) {
            fail(result.get(0) + ": " + result.get(1));
        }
        // Unchecked: a wrong expected type shows up as a ClassCastException at the caller.
        return (R) result.get(1);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, BiConsumer<String, Object[]> sink) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            // Object methods such as equals, hashCode and toString go to the sink lambda, so they
            // are not recorded as callback calls.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(sink, args);
            }
            // Java passes null args for a method with no parameters; they become an empty array.
            sink.accept(method.getName(), args == null ? new Object[0] : args);
            // Null suits void methods; a method returning a primitive would throw
            // NullPointerException on unboxing.
            return null;
        });
    }
}
