/*
 * Exercises the address book service end to end against the server TestSupport provides: contacts,
 * attributes, lists, and directory search with paging. Each test first calls connect with its own
 * name, which sets the book field for a separate user. Every service call then goes through run,
 * which hands a fresh Result callback to the call and waits for it to be filled. ok and failure
 * sort the outcome by whether it is a MobileError. The add, ids and listIds helpers build contacts
 * and reduce results to ordered id lists, so assertions compare plain string lists, order
 * included.
 */
package com.welvovik.cpaas.mobile.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvovik.cpaas.mobile.TestSupport;
import com.welvovik.cpaas.mobile.addressbook.api.AddAddressBookListCallback;
import com.welvovik.cpaas.mobile.addressbook.api.AddContactCallback;
import com.welvovik.cpaas.mobile.addressbook.api.AddressBookService;
import com.welvovik.cpaas.mobile.addressbook.api.DeleteAddressBookListCallback;
import com.welvovik.cpaas.mobile.addressbook.api.DeleteContactCallback;
import com.welvovik.cpaas.mobile.addressbook.api.GetAddressBookListCallback;
import com.welvovik.cpaas.mobile.addressbook.api.GetContactCallback;
import com.welvovik.cpaas.mobile.addressbook.api.RemoveAttributeCallback;
import com.welvovik.cpaas.mobile.addressbook.api.RetrieveAddressBookListsCallback;
import com.welvovik.cpaas.mobile.addressbook.api.RetrieveContactsCallback;
import com.welvovik.cpaas.mobile.addressbook.api.UpdateAddressBookListCallback;
import com.welvovik.cpaas.mobile.addressbook.api.UpdateAttributeCallback;
import com.welvovik.cpaas.mobile.addressbook.api.UpdateContactCallback;
import com.welvovik.cpaas.mobile.addressbook.api.search.FieldType;
import com.welvovik.cpaas.mobile.addressbook.api.search.Search;
import com.welvovik.cpaas.mobile.addressbook.api.search.SearchCallback;
import com.welvovik.cpaas.mobile.addressbook.api.search.SearchFilter;
import com.welvovik.cpaas.mobile.addressbook.api.search.SearchOrder;
import com.welvovik.cpaas.mobile.addressbook.api.search.SearchResult;
import com.welvovik.cpaas.mobile.addressbook.model.AddressBookList;
import com.welvovik.cpaas.mobile.addressbook.model.Attribute;
import com.welvovik.cpaas.mobile.addressbook.model.AttributeName;
import com.welvovik.cpaas.mobile.addressbook.model.Contact;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.services.ServiceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Robolectric supplies the Android classes the SDK needs, so these tests run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    /**
     * Address book id passed to every call; it also shows in the asserted resource URL
     * "/ab-lists/default/lists/family".
     */
    private static final String BOOK = "default";

    /**
     * Null until connect runs, so each test must call connect before any book call.
     */
    private AddressBookService book;

    /** One callback for the address book calls: value gets what arrived ("done" for a bare onSuccess). */
    private static final class Result implements AddContactCallback, GetContactCallback, UpdateContactCallback,
            DeleteContactCallback, RetrieveContactsCallback, UpdateAttributeCallback, RemoveAttributeCallback,
            AddAddressBookListCallback, GetAddressBookListCallback, UpdateAddressBookListCallback,
            DeleteAddressBookListCallback, SearchCallback {
        /**
         * Holds whichever callback fired; AtomicReference makes a write from the callback's thread
         * visible to the test thread waiting in run.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        /**
         * The overloads differ only by parameter type, so this one object satisfies every callback
         * interface listed above; each one just stores its argument.
         */
        public void onSuccess(Contact contact) { value.set(contact); }
        public void onSuccess(List<Contact> contacts) { value.set(contacts); }
        public void onSuccess(Attribute attribute) { value.set(attribute); }
        public void onSuccess(AddressBookList list) { value.set(list); }
        public void onSuccess(SearchResult result) { value.set(result); }
        /**
         * A marker, so a success with no payload still leaves a non-null value that is not a
         * MobileError.
         */
        public void onSuccess() { value.set("done"); }
        /**
         * Errors go into the same slot as successes; ok and failure tell the two apart with
         * instanceof.
         */
        public void onFail(MobileError error) { value.set(error); }

        /**
         * This callback's onSuccess(List<AddressBookList>) has the same erasure as
         * onSuccess(List<Contact>), so Result cannot implement it directly; the anonymous class
         * writes into the same value instead.
         */
        RetrieveAddressBookListsCallback lists() {
            return new RetrieveAddressBookListsCallback() {
                public void onSuccess(List<AddressBookList> lists) { value.set(lists); }
                public void onFail(MobileError error) { value.set(error); }
            };
        }
    }

    /**
     * A new Result per call keeps an earlier call's value from satisfying this wait.
     */
    private Object run(Consumer<Result> call) {
        Result result = new Result();
        call.accept(result);
        return TestSupport.await(result.value);
    }

    /** Runs a call and returns what its onSuccess got. */
    @SuppressWarnings("unchecked")
    private <T> T ok(Consumer<Result> call) {
        Object value = run(call);
        if (value instanceof MobileError) {
            fail(((MobileError) value).getErrorMessage());
        }
        // Unchecked cast: a mismatch surfaces as a ClassCastException where the caller uses T.
        // Callers that discard the result, such as deleteContact with its "done" marker, are
        // unaffected.
        return (T) value;
    }

    /** Runs a call and returns the message its onFail got. */
    private String failure(Consumer<Result> call) {
        Object value = run(call);
        // The message includes the success value that arrived instead, so a wrong outcome is
        // visible in the report.
        assertTrue("expected onFail, got " + value, value instanceof MobileError);
        return ((MobileError) value).getErrorMessage();
    }

    /**
     * The user name is "ab-" plus the argument, so connect("lists") uses "ab-lists", which is the
     * segment asserted in the list resource URL.
     */
    private void connect(String name) throws Exception {
        book = TestSupport.connected("ab-" + name, ServiceType.ADDRESSBOOK).cpaas.getAddressBookService();
    }

    /**
     * With no listIds, List.of() gives an empty list, as for add("carol", "Carol"). The method
     * returns the contact the server sent back, not the local object.
     */
    private Contact add(String id, String firstName, String... listIds) {
        Contact contact = new Contact(id);
        contact.setFirstName(firstName);
        contact.setAddressBookListIds(List.of(listIds));
        return ok(r -> book.addContact(contact, BOOK, r));
    }

    /**
     * Keeps the service's order, so assertions on the list check order as well as membership.
     */
    private static List<String> ids(List<Contact> contacts) {
        List<String> ids = new ArrayList<>();
        contacts.forEach(c -> ids.add(c.getContactId()));
        return ids;
    }

    private static List<String> listIds(List<AddressBookList> lists) {
        List<String> ids = new ArrayList<>();
        lists.forEach(l -> ids.add(l.getListId()));
        return ids;
    }

    /**
     * Creates the "friends" list before bob refers to it; retrieval is expected to return bob then
     * carol, with only bob carrying a list id.
     */
    @Test
    public void addContactsAndListThem() throws Exception {
        connect("contacts");
        ok(r -> book.addAddressBookList(new AddressBookList("friends"), BOOK, r));
        assertEquals("bob", add("bob", "Bob", "friends").getContactId());
        add("carol", "Carol");
        List<Contact> all = ok(r -> book.retrieveContactList(BOOK, r));
        assertEquals(List.of("bob", "carol"), ids(all));
        assertEquals("Carol", all.get(1).getFirstName());
        assertEquals(List.of("friends"), all.get(0).getAddressBookListIds());
    }

    /**
     * Every field set on dan must come back from getContact. An unknown id fails both get and
     * update with a message naming the id.
     */
    @Test
    public void getContactRoundTripsAttributesAndListsAndFailsForUnknownOnes() throws Exception {
        connect("get");
        ok(r -> book.addAddressBookList(new AddressBookList("work"), BOOK, r));
        Contact dan = new Contact("dan");
        dan.setFirstName("Dan");
        dan.setLastName("Dare");
        dan.setMobilePhoneNumber("+15550100");
        dan.setBuddy(true);
        dan.setAddressBookListIds(List.of("work"));
        ok(r -> book.addContact(dan, BOOK, r));

        Contact got = ok(r -> book.getContact(BOOK, "dan", r));
        assertEquals("Dan", got.getFirstName());
        assertEquals("Dare", got.getLastName());
        assertEquals("+15550100", got.getMobilePhoneNumber());
        assertTrue(got.isBuddy());
        assertEquals(List.of("work"), got.getAddressBookListIds());

        assertTrue(failure(r -> book.getContact(BOOK, "nobody", r)).contains("Contact not found: nobody"));
        assertTrue(failure(r -> book.updateContact(new Contact("nobody"), BOOK, r)).contains("Contact not found: nobody"));
    }

    /**
     * Edits the contact object returned by add and sends it back; both the update response and a
     * fresh get must show the change.
     */
    @Test
    public void updateContact() throws Exception {
        connect("update");
        Contact eve = add("eve", "Eve");
        eve.setFirstName("Evelyn");
        eve.setBuddy(true);
        assertEquals("Evelyn", this.<Contact>ok(r -> book.updateContact(eve, BOOK, r)).getFirstName());
        Contact got = ok(r -> book.getContact(BOOK, "eve", r));
        assertEquals("Evelyn", got.getFirstName());
        assertTrue(got.isBuddy());
    }

    /**
     * Deleting fay must leave gus as the only contact.
     */
    @Test
    public void deleteContact() throws Exception {
        connect("delete");
        add("fay", "Fay");
        add("gus", "Gus");
        ok(r -> book.deleteContact(BOOK, "fay", r));
        assertEquals(List.of("gus"), ids(ok(r -> book.retrieveContactList(BOOK, r))));
    }

    /**
     * Setting the NAME attribute changes what getName returns. Removing FIRST_NAME must not touch
     * the name.
     */
    @Test
    public void setAndRemoveOneAttribute() throws Exception {
        connect("attributes");
        add("hal", "Hal");
        Attribute set = ok(r -> book.updateAttribute(new Attribute(AttributeName.NAME, "Hal Nine"), BOOK, "hal", r));
        assertEquals("Hal Nine", set.getValue());
        assertEquals("Hal Nine", this.<Contact>ok(r -> book.getContact(BOOK, "hal", r)).getName());

        ok(r -> book.removeAttribute(AttributeName.FIRST_NAME, BOOK, "hal", r));
        Contact got = ok(r -> book.getContact(BOOK, "hal", r));
        // A removed attribute reads back as an empty string rather than null.
        assertEquals("", got.getFirstName());
        assertEquals("Hal Nine", got.getName());
    }

    /**
     * The resource URL is built from the user, the book and the list id: "ab-lists", "default" and
     * "family".
     */
    @Test
    public void addListsAndListThem() throws Exception {
        connect("lists");
        AddressBookList added = ok(r -> book.addAddressBookList(new AddressBookList("family"), BOOK, r));
        assertEquals("/cpaas/addressbook/v1/ab-lists/default/lists/family", added.getResourceURL());
        ok(r -> book.addAddressBookList(new AddressBookList("golf"), BOOK, r));
        assertEquals(List.of("family", "golf"), listIds(ok(r -> book.retrieveAddressBookLists(BOOK, r.lists()))));
    }

    /**
     * updateAddressBookList takes the new list and the old id "team", so the rename leaves only
     * "squad". Deleting it a second time must fail.
     */
    @Test
    public void getUpdateAndDeleteList() throws Exception {
        connect("list");
        ok(r -> book.addAddressBookList(new AddressBookList("team"), BOOK, r));
        assertEquals("team", this.<AddressBookList>ok(r -> book.getAddressBookList(BOOK, "team", r)).getListId());

        AddressBookList renamed = ok(r -> book.updateAddressBookList(new AddressBookList("squad"), BOOK, "team", r));
        assertEquals("squad", renamed.getListId());
        assertEquals(List.of("squad"), listIds(ok(r -> book.retrieveAddressBookLists(BOOK, r.lists()))));

        ok(r -> book.deleteAddressBookList(BOOK, "squad", r));
        assertEquals(List.of(), listIds(ok(r -> book.retrieveAddressBookLists(BOOK, r.lists()))));
        assertTrue(failure(r -> book.deleteAddressBookList(BOOK, "squad", r)).contains("List not found: squad"));
    }

    /** Three directory users with names and numbers no other test uses. */
    private void directory() throws Exception {
        // All three share the first-name prefix Zyx and the id prefix ab-dir, so the searches
        // below match exactly these users. By first name they sort Zyxa (dir3), Zyxb (dir2), Zyxc
        // (dir1).
        TestSupport.server().tokens("ab-dir1", "Zyxc Vortq", "+1999555001");
        TestSupport.server().tokens("ab-dir2", "Zyxb Wumpq", "+1999555002");
        TestSupport.server().tokens("ab-dir3", "Zyxa Vortq", "+1999555003");
    }

    private List<String> search(Search search) {
        return ids(this.<SearchResult>ok(r -> book.search(search, r)).getContacts());
    }

    @Test
    public void searchTheDirectoryByEachFieldSorted() throws Exception {
        connect("search");
        directory();
        // The lowercase "zyx" matches the capitalised names, so matching ignores case; results
        // come back in first-name order Zyxa, Zyxb, Zyxc.
        assertEquals(List.of("ab-dir3", "ab-dir2", "ab-dir1"), search(new Search(new SearchFilter(FieldType.FIRSTNAME, "zyx"))));
        assertEquals(List.of("ab-dir1", "ab-dir3"), search(new Search(new SearchFilter(FieldType.LASTNAME, "Vortq"))));
        // Sorting by last name descending puts Wumpq (dir2) ahead of the two Vortq users.
        assertEquals(List.of("ab-dir2", "ab-dir3", "ab-dir1"), search(new Search(new SearchFilter(FieldType.PHONENUMBER, "+1999555"))
                .sortBy(FieldType.LASTNAME).order(SearchOrder.DESCENDING)));
        assertEquals(List.of("ab-dir1", "ab-dir2", "ab-dir3"), search(new Search(new SearchFilter(FieldType.USERNAME, "ab-dir"))));

        // "zyxb w" matches across the first and last name, which only "Zyxb Wumpq" satisfies.
        SearchResult byName = ok(r -> book.search(new Search(new SearchFilter(FieldType.NAME, "zyxb w")), r));
        assertEquals(List.of("ab-dir2"), ids(byName.getContacts()));
        Contact found = byName.getContacts().get(0);
        assertEquals("Zyxb", found.getFirstName());
        // The directory number the user was registered with is returned as the business phone
        // number.
        assertEquals("+1999555002", found.getBusinessPhoneNumber());
    }

    @Test
    public void searchPagingEnds() throws Exception {
        connect("paging");
        directory();
        // A limit of 2 splits the three users into pages of two and one.
        SearchResult first = ok(r -> book.search(new Search(new SearchFilter(FieldType.USERNAME, "ab-dir")).limit(2), r));
        assertEquals(List.of("ab-dir1", "ab-dir2"), ids(first.getContacts()));
        assertTrue(first.hasNext());
        // first::getNext fits Consumer<Result> because Result is a SearchCallback.
        SearchResult last = ok(first::getNext);
        assertEquals(List.of("ab-dir3"), ids(last.getContacts()));
        assertFalse(last.hasNext());
        // Asking past the last page still succeeds, with an empty contact list rather than onFail.
        SearchResult after = ok(last::getNext);
        assertEquals(List.of(), ids(after.getContacts()));
    }
}
