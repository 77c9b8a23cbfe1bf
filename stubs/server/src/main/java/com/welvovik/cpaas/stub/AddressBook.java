/*
 * Stand-in server area: address book contacts and lists, and the directory. Part of the stand-in for the platform's server.
 * Contacts and lists are kept per user and address book id; the directory is made of the users the server knows.
 */
package com.welvovik.cpaas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AddressBook {

    /** The directory's search fields, the query keys the SDK sends. */
    private static final String[] FIELDS = {"firstName", "lastName", "name", "phoneNumber", "userName"};

    private final StubServer server;
    /** "user/book" -> contactId -> contact */
    private final Map<String, Map<String, JsonObject>> contacts = new HashMap<>();
    /** "user/book" -> listId -> list */
    private final Map<String, Map<String, JsonObject>> lists = new HashMap<>();

    private AddressBook(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        AddressBook book = new AddressBook(server);
        String base = "/cpaas/addressbook/v1/(?<user>[^/]+)/(?<book>[^/]+)/";
        server.route("GET", base + "contacts", book::allContacts);
        server.route("POST", base + "contacts", book::addContact);
        server.route("GET", base + "contacts/(?<id>[^/]+)", r -> book.contact(r, false));
        server.route("PUT", base + "contacts/(?<id>[^/]+)", book::updateContact);
        server.route("DELETE", base + "contacts/(?<id>[^/]+)", r -> book.contact(r, true));
        server.route("PUT", base + "contacts/(?<id>[^/]+)/attributes/(?<name>[^/]+)", book::setAttribute);
        server.route("DELETE", base + "contacts/(?<id>[^/]+)/attributes/(?<name>[^/]+)", book::removeAttribute);
        server.route("GET", base + "lists", book::allLists);
        server.route("POST", base + "lists", book::addList);
        server.route("GET", base + "lists/(?<id>[^/]+)", r -> book.list(r, false));
        server.route("PUT", base + "lists/(?<id>[^/]+)", book::updateList);
        server.route("DELETE", base + "lists/(?<id>[^/]+)", r -> book.list(r, true));
        server.route("GET", "/cpaas/directory/v1/(?<user>[^/]+)/[^/]+/search", book::search);
    }

    private Map<String, JsonObject> of(Map<String, Map<String, JsonObject>> store, StubServer.Request r) {
        return store.computeIfAbsent(r.group("user") + "/" + r.group("book"), k -> new LinkedHashMap<>());
    }

    private static JsonArray array(Iterable<? extends JsonElement> elements) {
        JsonArray array = new JsonArray();
        elements.forEach(array::add);
        return array;
    }

    private StubServer.Response notFound(String what, StubServer.Request r) {
        return server.error(404, "SVC0004", what + " not found: " + r.group("id"));
    }

    // ---------------------------------------------------------------- contacts

    private synchronized StubServer.Response allContacts(StubServer.Request r) {
        JsonObject collection = new JsonObject();
        collection.add("contact", array(of(contacts, r).values()));
        collection.addProperty("resourceURL", r.path);
        return server.json(200, "contactCollection", collection);
    }

    private synchronized StubServer.Response addContact(StubServer.Request r) {
        JsonObject contact = r.json().getAsJsonObject("contact");
        if (!contact.has("contactId")) {
            contact.addProperty("contactId", server.newId("contact"));
        }
        String id = contact.get("contactId").getAsString();
        if (of(contacts, r).containsKey(id)) {
            return server.error(409, "SVC0005", "Contact already exists: " + id);
        }
        of(contacts, r).put(id, contact);
        return server.json(201, "contact", contact);
    }

    /** Gets or deletes one contact. */
    private synchronized StubServer.Response contact(StubServer.Request r, boolean delete) {
        JsonObject contact = delete ? of(contacts, r).remove(r.group("id")) : of(contacts, r).get(r.group("id"));
        if (contact == null) {
            return notFound("Contact", r);
        }
        return delete ? server.empty(204) : server.json(200, "contact", contact);
    }

    private synchronized StubServer.Response updateContact(StubServer.Request r) {
        if (!of(contacts, r).containsKey(r.group("id"))) {
            return notFound("Contact", r);
        }
        JsonObject contact = r.json().getAsJsonObject("contact");
        contact.addProperty("contactId", r.group("id"));
        of(contacts, r).put(r.group("id"), contact);
        return server.json(200, "contact", contact);
    }

    private static JsonArray attributes(JsonObject contact) {
        if (!contact.has("attributeList")) {
            contact.add("attributeList", new JsonObject());
        }
        JsonObject list = contact.getAsJsonObject("attributeList");
        if (!list.has("attribute")) {
            list.add("attribute", new JsonArray());
        }
        return list.getAsJsonArray("attribute");
    }

    private static void remove(JsonArray attributes, String name) {
        for (int i = attributes.size() - 1; i >= 0; i--) {
            if (name.equals(attributes.get(i).getAsJsonObject().get("name").getAsString())) {
                attributes.remove(i);
            }
        }
    }

    private synchronized StubServer.Response setAttribute(StubServer.Request r) {
        JsonObject contact = of(contacts, r).get(r.group("id"));
        if (contact == null) {
            return notFound("Contact", r);
        }
        JsonObject attribute = r.json().getAsJsonObject("attribute");
        attribute.addProperty("name", r.group("name"));
        remove(attributes(contact), r.group("name"));
        attributes(contact).add(attribute);
        return server.json(200, "attribute", attribute);
    }

    private synchronized StubServer.Response removeAttribute(StubServer.Request r) {
        JsonObject contact = of(contacts, r).get(r.group("id"));
        if (contact == null) {
            return notFound("Contact", r);
        }
        remove(attributes(contact), r.group("name"));
        return server.empty(204);
    }

    // ---------------------------------------------------------------- lists

    private synchronized StubServer.Response allLists(StubServer.Request r) {
        JsonObject collection = new JsonObject();
        collection.add("list", array(of(lists, r).values()));
        collection.addProperty("resourceURL", r.path);
        return server.json(200, "listCollection", collection);
    }

    /** Stores a list under its listId (a new one if it has none), with its resourceURL. */
    private JsonObject store(StubServer.Request r, JsonObject list) {
        if (!list.has("listId")) {
            list.addProperty("listId", server.newId("list"));
        }
        String id = list.get("listId").getAsString();
        list.addProperty("resourceURL", "/cpaas/addressbook/v1/" + r.group("user") + "/" + r.group("book") + "/lists/" + id);
        of(lists, r).put(id, list);
        return list;
    }

    private synchronized StubServer.Response addList(StubServer.Request r) {
        JsonObject list = r.json().getAsJsonObject("list");
        if (list.has("listId") && of(lists, r).containsKey(list.get("listId").getAsString())) {
            return server.error(409, "SVC0005", "List already exists: " + list.get("listId").getAsString());
        }
        return server.json(201, "list", store(r, list));
    }

    /** Gets or deletes one list. */
    private synchronized StubServer.Response list(StubServer.Request r, boolean delete) {
        JsonObject list = delete ? of(lists, r).remove(r.group("id")) : of(lists, r).get(r.group("id"));
        if (list == null) {
            return notFound("List", r);
        }
        return delete ? server.empty(204) : server.json(200, "list", list);
    }

    /** Replaces a list; a new listId in the body renames it. */
    private synchronized StubServer.Response updateList(StubServer.Request r) {
        if (of(lists, r).remove(r.group("id")) == null) {
            return notFound("List", r);
        }
        JsonObject list = r.json().getAsJsonObject("list");
        if (!list.has("listId")) {
            list.addProperty("listId", r.group("id"));
        }
        return server.json(200, "list", store(r, list));
    }

    // ---------------------------------------------------------------- directory

    /** A user's directory fields, from the id-token names and SMS numbers the server holds. */
    private Map<String, String> fields(String user) {
        String given = server.users().get(user);
        int space = given.indexOf(' ');
        List<String> dids = server.smsDIDs(user);
        Map<String, String> fields = new HashMap<>();
        fields.put("firstName", space < 0 ? given : given.substring(0, space));
        fields.put("lastName", space < 0 ? "" : given.substring(space + 1));
        fields.put("name", given);
        fields.put("phoneNumber", dids.isEmpty() ? "" : dids.get(0));
        fields.put("userName", user);
        return fields;
    }

    private static JsonObject attribute(String name, String value) {
        JsonObject attribute = new JsonObject();
        attribute.addProperty("name", name);
        attribute.addProperty("value", value);
        return attribute;
    }

    /**
     * Users whose fields contain each given field value (ignoring case), sorted by sortBy and
     * order; a page of max items from offset next, with next > 0 while more remain.
     */
    private StubServer.Response search(StubServer.Request r) {
        List<Map<String, String>> found = new ArrayList<>();
        StringBuilder criteria = new StringBuilder();
        for (String field : FIELDS) {
            if (r.query.containsKey(field)) {
                criteria.append(criteria.length() == 0 ? "" : "&").append(field).append('=').append(r.query.get(field));
            }
        }
        for (String user : server.users().keySet()) {
            Map<String, String> fields = fields(user);
            boolean matches = true;
            for (String field : FIELDS) {
                String value = r.query.get(field);
                matches &= value == null || fields.get(field).toLowerCase().contains(value.toLowerCase());
            }
            if (matches) {
                found.add(fields);
            }
        }
        String sortBy = r.query.getOrDefault("sortBy", "userName");
        Comparator<Map<String, String>> order = Comparator.comparing((Map<String, String> f) -> f.getOrDefault(sortBy, "").toLowerCase())
                .thenComparing(f -> f.get("userName"));
        found.sort("desc".equals(r.query.get("order")) ? order.reversed() : order);
        int next = Integer.parseInt(r.query.getOrDefault("next", "0"));
        int max = Integer.parseInt(r.query.getOrDefault("max", "50"));
        int end = Math.min(found.size(), next + max);
        JsonArray items = new JsonArray();
        for (Map<String, String> fields : found.subList(Math.min(next, end), end)) {
            JsonArray attributes = new JsonArray();
            attributes.add(attribute("primaryContact", fields.get("userName")));
            attributes.add(attribute("name", fields.get("name")));
            attributes.add(attribute("firstName", fields.get("firstName")));
            attributes.add(attribute("lastName", fields.get("lastName")));
            attributes.add(attribute("businessPhoneNumber", fields.get("phoneNumber")));
            JsonObject item = new JsonObject();
            item.addProperty("itemId", fields.get("userName"));
            item.add("attribute", attributes);
            items.add(item);
        }
        JsonObject list = new JsonObject();
        list.add("directoryItem", items);
        list.addProperty("next", end < found.size() ? end : 0);
        list.addProperty("count", items.size());
        list.addProperty("resourceURL", r.path);
        list.addProperty("searchCriteria", criteria.toString());
        return server.json(200, "directoryItemList", list);
    }
}
