/*
 * Tests the presence service through TestSupport: publishing one's own presence sources, keeping
 * lists of users, and hearing of watched users and lists. Every request gets a single Got object
 * that implements all the presence callback interfaces. call waits on its result slot and returns
 * the success value, or fails the test if a MobileError arrived. Each test connects its own
 * uniquely named users, so counts such as exactly one source or one list are not affected by other
 * tests. Heard stores listener notifications in maps that tests poll with TestSupport.await.
 */
package com.welvovik.cpaas.mobile.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvovik.cpaas.mobile.TestSupport;
import com.welvovik.cpaas.mobile.presence.api.AddPresentityToListCallback;
import com.welvovik.cpaas.mobile.presence.api.FetchAllPresenceListsCallback;
import com.welvovik.cpaas.mobile.presence.api.FetchAllPresenceSourcesCallback;
import com.welvovik.cpaas.mobile.presence.api.FetchPresenceListCallback;
import com.welvovik.cpaas.mobile.presence.api.FetchPresenceSourceCallback;
import com.welvovik.cpaas.mobile.presence.api.PresenceActivity;
import com.welvovik.cpaas.mobile.presence.api.PresenceCallback;
import com.welvovik.cpaas.mobile.presence.api.PresenceList;
import com.welvovik.cpaas.mobile.presence.api.PresenceListener;
import com.welvovik.cpaas.mobile.presence.api.PresenceService;
import com.welvovik.cpaas.mobile.presence.api.PresenceSource;
import com.welvovik.cpaas.mobile.presence.api.Presentity;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.services.PresenceEnums;
import com.welvovik.cpaas.mobile.utilities.services.ServiceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Presence through CPaaS.getPresenceService(), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

    @Test
    public void publishesOwnPresence() throws Exception {
        PresenceService me = service("presence-publisher");
        // 3600 is the duration; a new source starts as AVAILABLE.
        PresenceSource created = call(g -> me.createPresenceSource(3600, g));
        assertEquals(PresenceEnums.AVAILABLE, created.getPresenceActivity().getPresenceState());
        String id = created.getSourceId();

        // Only the duration and state change; activity and status are passed as null.
        PresenceSource updated = call(g -> me.updatePresenceSource(id, 60, PresenceEnums.AWAY, null, null, g));
        assertEquals(PresenceEnums.AWAY, updated.getPresenceActivity().getPresenceState());
        assertEquals(60, updated.getDuration());
        PresenceSource fetched = call(g -> me.fetchPresenceSource(id, g));
        assertEquals(PresenceEnums.AWAY, fetched.getPresenceActivity().getPresenceState());
        // Fetching by client correlator must return the same source that this service created.
        PresenceSource mine = call(g -> me.fetchPresenceByClientCorrelator(g));
        assertEquals(id, mine.getSourceId());
        List<PresenceSource> all = call(g -> me.fetchAllPresenceSources(g));
        // Exactly one source, since this user is used by no other test.
        assertEquals(1, all.size());
        assertEquals(PresenceEnums.AWAY, all.get(0).getPresenceActivity().getPresenceState());

        call(g -> me.deletePresenceSource(id, g));
        // The explicit type argument is needed: calling isEmpty on the result directly would
        // otherwise infer T as Object.
        assertTrue(PresenceTest.<List<?>>call(g -> me.fetchAllPresenceSources(g)).isEmpty());
    }

    @Test
    public void keepsListsOfUsers() throws Exception {
        PresenceService me = service("presence-lister");
        PresenceList created = call(g -> me.createPresenceList("friends", g));
        // The real key is the list id used by every later list call.
        String id = created.getRealKey();
        assertEquals("friends", created.getName());

        Presentity added = call(g -> me.addPresentityToList("presence-carol", id, g));
        assertEquals("presence-carol", added.getUserId());
        call(g -> me.addPresentityToList("presence-bob", id, g));
        // The expected order is bob then carol, the reverse of the order they were added.
        assertEquals(List.of("presence-bob", "presence-carol"), userIds(call(g -> me.fetchPresenceList(id, g))));
        List<PresenceList> lists = call(g -> me.fetchAllPresenceLists(g));
        assertEquals(1, lists.size());
        assertEquals(List.of("presence-bob", "presence-carol"), userIds(lists.get(0)));

        call(g -> me.removePresentityFromList("presence-bob", id, g));
        assertEquals(List.of("presence-carol"), userIds(call(g -> me.fetchPresenceList(id, g))));
        call(g -> me.deletePresenceList(id, g));
        assertTrue(PresenceTest.<List<?>>call(g -> me.fetchAllPresenceLists(g)).isEmpty());
    }

    @Test
    public void watcherHearsOfPresenceAndListChanges() throws Exception {
        PresenceService watcher = service("presence-watcher");
        PresenceService watched = service("presence-watched");
        Heard heard = new Heard();
        watcher.setPresenceListener(heard);
        Map<String, PresenceActivity> presences = heard.presences;
        Map<String, PresenceList> listChanges = heard.lists;
        PresenceList list = call(g -> watcher.createPresenceList("watched", g));
        String id = list.getRealKey();
        // The subscription comes before the add, and the await below expects a list notification,
        // keyed by the list id, that holds the new member.
        call(g -> watcher.createPresenceListSubscription(id, g));
        call(g -> watcher.addPresentityToList("presence-watched", id, g));
        TestSupport.await(() -> listChanges.containsKey(id));
        assertEquals(List.of("presence-watched"), userIds(listChanges.get(id)));

        PresenceSource source = call(g -> watched.createPresenceSource(3600, g));
        // OTHER carries the custom activity "coding" and the status "Closed".
        call(g -> watched.updatePresenceSource(source.getSourceId(), 3600, PresenceEnums.OTHER, "coding", "Closed", g));
        // The map keeps only the last activity per user, so the wait lasts until that activity is
        // OTHER; an earlier notification may carry another state.
        TestSupport.await(() -> presences.containsKey("presence-watched")
                && presences.get("presence-watched").getPresenceState() == PresenceEnums.OTHER);
        assertEquals("coding", presences.get("presence-watched").getActivity());
        assertEquals("Closed", presences.get("presence-watched").getStatus());
    }

    @Test
    public void fetchesStatusOfSeveralUsers() throws Exception {
        PresenceService dan = service("presence-dan");
        PresenceService eve = service("presence-eve");
        PresenceService me = service("presence-asker");
        Heard heard = new Heard();
        me.setPresenceListener(heard);
        Map<String, PresenceActivity> presences = heard.presences;
        String danSource = PresenceTest.<PresenceSource>call(g -> dan.createPresenceSource(3600, g)).getSourceId();
        call(g -> dan.updatePresenceSource(danSource, 3600, PresenceEnums.BUSY, null, null, g));
        String eveSource = PresenceTest.<PresenceSource>call(g -> eve.createPresenceSource(3600, g)).getSourceId();
        call(g -> eve.updatePresenceSource(eveSource, 3600, PresenceEnums.OTHER, "on a train", null, g));

        // presence-nobody has no source, yet the returned list still names all three users.
        PresenceList status = call(g -> me.fetchPresentityStatus(List.of("presence-dan", "presence-eve", "presence-nobody"), g));
        assertEquals(List.of("presence-dan", "presence-eve", "presence-nobody"), userIds(status));
        // Only dan and eve publish, so two notifications are expected.
        TestSupport.await(() -> presences.size() == 2);
        assertEquals(PresenceEnums.BUSY, presences.get("presence-dan").getPresenceState());
        assertEquals(PresenceEnums.OTHER, presences.get("presence-eve").getPresenceState());
        assertEquals("on a train", presences.get("presence-eve").getActivity());
    }

    @Test
    public void eachStateGoesToAndFromItsRawValue() throws Exception {
        PresenceService me = service("presence-states");
        PresenceSource source = call(g -> me.createPresenceSource(3600, g));
        for (PresenceEnums state : PresenceEnums.values()) {
            // The type argument lets getPresenceActivity be chained onto the call's result.
            PresenceActivity got = PresenceTest.<PresenceSource>call(g -> me.updatePresenceSource(source.getSourceId(), 3600, state, "coding", "Closed", g)).getPresenceActivity();
            assertEquals(state, got.getPresenceState());
            // The custom activity survives only for OTHER; any other state reports its own fixed
            // activity. The status passed in is kept only when the state allows it to override
            // willingness.
            assertEquals(state == PresenceEnums.OTHER ? "coding" : state.getActivity(), got.getActivity());
            assertEquals(state.canOverrideWillingness() ? "Closed" : state.getStatus(), got.getStatus());
        }
    }

    @Test
    public void unknownListFailsThroughOnFail() throws Exception {
        PresenceService me = service("presence-unknown");
        Got got = new Got();
        me.fetchPresenceList("no-such-list", got);
        // On onFail the slot holds the MobileError, which await returns.
        assertTrue(TestSupport.await(got.result) instanceof MobileError);
        Got deleted = new Got();
        me.deletePresenceList("no-such-list", deleted);
        assertTrue(TestSupport.await(deleted.result) instanceof MobileError);
    }

    /**
     * Each call connects a fresh user with the given name.
     */
    private static PresenceService service(String name) throws Exception {
        return TestSupport.connected(name, ServiceType.PRESENCE).cpaas.getPresenceService();
    }

    private static List<String> userIds(PresenceList list) {
        List<String> ids = new ArrayList<>();
        for (Presentity presentity : list.getPresentities()) {
            ids.add(presentity.getUserId());
        }
        return ids;
    }

    /** What a PresenceListener heard: the last activity per user and the last list per list id. */
    private static final class Heard implements PresenceListener {
        /**
         * A later notification for the same key replaces the earlier one.
         */
        final Map<String, PresenceActivity> presences = new ConcurrentHashMap<>();
        final Map<String, PresenceList> lists = new ConcurrentHashMap<>();

        @Override
        public void presenceNotification(String key, PresenceActivity activity) {
            presences.put(key, activity);
        }

        @Override
        public void presenceListNotification(String key, PresenceList presenceList) {
            lists.put(key, presenceList);
        }
    }

    /** Makes the call with a callback and returns what its onSuccess got; fails on onFail. */
    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<Got> request) {
        // A new Got per request, so results from different requests never share a slot.
        Got got = new Got();
        request.accept(got);
        Object outcome = TestSupport.await(got.result);
        if (outcome instanceof MobileError) {
            fail("onFail: " + ((MobileError) outcome).getErrorMessage());
        }
        return (T) outcome;
    }

    /** Every presence callback at once; a success without a value gives "ok". */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final class Got implements FetchPresenceSourceCallback, FetchAllPresenceSourcesCallback,
            FetchPresenceListCallback, FetchAllPresenceListsCallback, PresenceCallback, AddPresentityToListCallback {
        // Holds the single outcome, success value or error, that TestSupport.await waits on.
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onSuccess(PresenceSource presenceSource) {
            result.set(presenceSource);
        }

        // The raw List serves both fetchAllPresenceSources and fetchAllPresenceLists.
        @Override
        public void onSuccess(List list) {
            result.set(list);
        }

        @Override
        public void onSuccess(PresenceList presenceList) {
            result.set(presenceList);
        }

        @Override
        public void onSuccess() {
            // "ok" gives a success with no value a non-null outcome.
            result.set("ok");
        }

        @Override
        public void onSuccess(Presentity presentity) {
            result.set(presentity);
        }

        @Override
        public void onFail(MobileError error) {
            result.set(error);
        }
    }
}
