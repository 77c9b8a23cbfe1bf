/*
 * Stand-in server area: presence sources, lists and list subscriptions. Part of the stand-in for the platform's server.
 * A user's presence is that of the source it last published; watchers of lists that hold the user
 * get a presenceNotification (as does the asker of an ad-hoc list, for each listed user who has
 * published), and the owner of a watched list gets a presenceListNotification when
 * the list changes.
 */
package com.welvovik.cpaas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class Presence {

    private static final String USER = "/cpaas/presence/v1/(?<user>[^/]+)/";
    private static final String SUBSCRIBED = "presence";

    private final StubServer server;
    /** user -> source id -> SOURCE */
    private final Map<String, Map<String, JsonObject>> sources = new HashMap<>();
    /** user -> list id -> LIST */
    private final Map<String, Map<String, JsonObject>> lists = new HashMap<>();
    /** "user/listId" of the lists their owners watch */
    private final Set<String> watched = new HashSet<>();
    /** user -> the presenceNotification of what the user last published */
    private final Map<String, JsonObject> lastPublished = new HashMap<>();

    private Presence(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        new Presence(server).routes();
    }

    private void routes() {
        route("POST", USER + "presenceSources", request -> {
            JsonObject source = request.json().getAsJsonObject("presenceSource");
            String id = server.newId("ps");
            source.addProperty("resourceURL", "/cpaas/presence/v1/" + request.group("user") + "/presenceSources/" + id);
            of(sources, request.group("user")).put(id, source);
            published(request.group("user"), source);
            return server.json(201, "presenceSource", source);
        });

        route("GET", USER + "presenceSources", request -> {
            String correlator = request.query.get("clientCorrelator");
            JsonArray all = new JsonArray();
            for (JsonObject source : of(sources, request.group("user")).values()) {
                if (correlator == null) {
                    all.add(source);
                } else if (correlator.equals(source.get("clientCorrelator").getAsString())) {
                    return server.json(200, "presenceSource", source);
                }
            }
            if (correlator != null) {
                return server.error(404, "SVC0404", "No presence source for " + correlator);
            }
            JsonObject list = new JsonObject();
            list.add("presenceSourceList", all);
            list.addProperty("resourceURL", request.path);
            return server.json(200, "presenceSourceList", list);
        });

        route("GET", USER + "presenceSources/(?<id>[^/]+)", request -> {
            JsonObject source = of(sources, request.group("user")).get(request.group("id"));
            return source == null ? notFound(request) : server.json(200, "presenceSource", source);
        });

        route("PUT", USER + "presenceSources/(?<id>[^/]+)", request -> {
            JsonObject source = of(sources, request.group("user")).get(request.group("id"));
            if (source == null) {
                return notFound(request);
            }
            JsonObject asked = request.json().getAsJsonObject("presenceSource");
            source.add("duration", asked.get("duration"));
            source.add("presence", asked.get("presence"));
            published(request.group("user"), source);
            return server.json(200, "presenceSource", source);
        });

        route("DELETE", USER + "presenceSources/(?<id>[^/]+)", request -> {
            return of(sources, request.group("user")).remove(request.group("id")) == null ? notFound(request) : server.empty(204);
        });

        route("GET", USER + "presenceLists", request -> {
            JsonArray all = new JsonArray();
            of(lists, request.group("user")).values().forEach(all::add);
            JsonObject collection = new JsonObject();
            collection.add("presenceList", all);
            collection.addProperty("resourceURL", request.path);
            return server.json(200, "presenceListCollection", collection);
        });

        route("POST", USER + "presenceLists", request -> {
            JsonObject list = request.json().getAsJsonObject("presenceList");
            String id = server.newId("pl");
            list.add("presenceContact", new JsonArray());
            list.addProperty("resourceURL", "/cpaas/presence/v1/" + request.group("user") + "/presenceLists/" + id);
            of(lists, request.group("user")).put(id, list);
            return server.json(201, "presenceList", list);
        });

        route("GET", USER + "presenceLists/(?<id>[^/]+)", request -> {
            JsonObject list = of(lists, request.group("user")).get(request.group("id"));
            return list == null ? notFound(request) : server.json(200, "presenceList", list);
        });

        route("DELETE", USER + "presenceLists/(?<id>[^/]+)", request -> {
            watched.remove(request.group("user") + "/" + request.group("id"));
            return of(lists, request.group("user")).remove(request.group("id")) == null ? notFound(request) : server.empty(204);
        });

        route("PUT", USER + "presenceLists/(?<id>[^/]+)/presenceContacts/(?<contact>[^/]+)", request -> {
            JsonObject list = of(lists, request.group("user")).get(request.group("id"));
            if (list == null) {
                return notFound(request);
            }
            JsonObject contact = request.json().getAsJsonObject("presenceContact");
            JsonArray contacts = list.getAsJsonArray("presenceContact");
            if (indexOf(contacts, request.group("contact")) < 0) {
                contacts.add(contact);
                changed(request.group("user"), request.group("id"), list, "presentity added");
            }
            return server.json(200, "presenceContact", contact);
        });

        route("DELETE", USER + "presenceLists/(?<id>[^/]+)/presenceContacts/(?<contact>[^/]+)", request -> {
            JsonObject list = of(lists, request.group("user")).get(request.group("id"));
            int index = list == null ? -1 : indexOf(list.getAsJsonArray("presenceContact"), request.group("contact"));
            if (index < 0) {
                return notFound(request);
            }
            list.getAsJsonArray("presenceContact").remove(index);
            changed(request.group("user"), request.group("id"), list, "presentity removed");
            return server.empty(204);
        });

        route("POST", USER + "subscriptions/presenceListSubscriptions/(?<id>[^/]+)", request -> {
            if (!of(lists, request.group("user")).containsKey(request.group("id"))) {
                return notFound(request);
            }
            JsonObject subscription = request.json().getAsJsonObject("presenceListSubscription");
            String notifyURL = subscription.getAsJsonObject("callbackReference").get("notifyURL").getAsString();
            if (server.channels.get(notifyURL) == null) {
                return server.error(400, "SVC0002", "Unknown notifyURL " + notifyURL);
            }
            server.subscribe(SUBSCRIBED, request.group("user"), notifyURL);
            watched.add(request.group("user") + "/" + request.group("id"));
            subscription.addProperty("presenceListId", request.group("id"));
            subscription.addProperty("resourceURL", request.path + "/" + server.newId("sub"));
            subscription.add("x-expires", subscription.get("duration"));
            return server.json(201, "presenceListSubscription", subscription);
        });

        route("POST", USER + "adhocPresenceList", request -> {
            JsonArray contacts = new JsonArray();
            for (JsonElement user : request.json().getAsJsonObject("adhocPresenceList").getAsJsonArray("presentityUserId")) {
                JsonObject contact = new JsonObject();
                contact.add("presentityUserId", user);
                contacts.add(contact);
            }
            JsonObject list = new JsonObject();
            list.add("presenceContact", contacts);
            list.addProperty("resourceURL", request.path + "/" + server.newId("adhoc"));
            StubServer.Response answer = server.json(200, "presenceList", list);
            // The asker hears each listed user's last published presence, as a watcher would.
            for (JsonElement contact : contacts) {
                JsonObject notification = lastPublished.get(contact.getAsJsonObject().get("presentityUserId").getAsString());
                if (notification == null) {
                    continue;
                }
                for (StubServer.Channel channel : server.channelsOf(request.group("user"))) {
                    if ("WebSockets".equals(channel.type)) {
                        server.send(channel.id, "presenceNotification", notification);
                    }
                }
            }
            return answer;
        });
    }

    /** Runs the area's routes one at a time, as they share the maps above. */
    private void route(String method, String path, StubServer.Route route) {
        server.route(method, path, request -> {
            synchronized (this) {
                return route.handle(request);
            }
        });
    }

    private static Map<String, JsonObject> of(Map<String, Map<String, JsonObject>> byUser, String user) {
        return byUser.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    private StubServer.Response notFound(StubServer.Request request) {
        return server.error(404, "SVC0004", "No resource at " + request.path);
    }

    private static int indexOf(JsonArray contacts, String user) {
        for (int i = 0; i < contacts.size(); i++) {
            if (user.equals(contacts.get(i).getAsJsonObject().get("presentityUserId").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    /** Tells each user who watches a list that holds the publisher of the new presence, once. */
    private void published(String user, JsonObject source) {
        JsonObject link = new JsonObject();
        link.addProperty("rel", "PresenceSource");
        link.addProperty("href", source.get("resourceURL").getAsString());
        JsonObject notification = new JsonObject();
        notification.addProperty("dateTime", System.currentTimeMillis());
        notification.addProperty("id", server.newId("n"));
        notification.add("link", link);
        notification.add("presence", source.get("presence"));
        notification.addProperty("presentityUserId", user);
        notification.addProperty("resourceStatus", "Active");
        lastPublished.put(user, notification);
        for (Map.Entry<String, Map<String, JsonObject>> owner : lists.entrySet()) {
            for (Map.Entry<String, JsonObject> list : owner.getValue().entrySet()) {
                if (watched.contains(owner.getKey() + "/" + list.getKey())
                        && indexOf(list.getValue().getAsJsonArray("presenceContact"), user) >= 0) {
                    server.notify(SUBSCRIBED, owner.getKey(), "presenceNotification", notification);
                    break;
                }
            }
        }
    }

    /** Tells the owner of a watched list what the list now holds. */
    private void changed(String owner, String listId, JsonObject list, String description) {
        if (!watched.contains(owner + "/" + listId)) {
            return;
        }
        JsonObject link = new JsonObject();
        link.addProperty("rel", "PresenceList");
        link.addProperty("href", list.get("resourceURL").getAsString());
        JsonObject notification = new JsonObject();
        notification.addProperty("dateTime", System.currentTimeMillis());
        notification.addProperty("id", server.newId("n"));
        notification.add("link", link);
        notification.add("presenceList", list);
        notification.addProperty("presenceListId", listId);
        notification.addProperty("resourceStatus", "Active");
        notification.addProperty("x-eventDescription", description);
        server.notify(SUBSCRIBED, owner, "presenceListNotification", notification);
    }
}
