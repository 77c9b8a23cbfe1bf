/*
 * Stand-in server area: 1:1 and group chat and file transfer. Part of the stand-in for the platform's server.
 * It keeps each user's conversations ("oneToOne/<peer>" or "group/<groupId>") with their messages,
 * the groups with their participants and statuses, message status reports and uploaded files, answers
 * from them in the shapes of server-contract.md (messaging 5.2 to 5.4), and relays the chat
 * notifications of 5.5 to the other parties' channels.
 */
package com.welvovik.cpaas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Chat {

    private static final String BASE = "/cpaas/chat/v1/";
    private static final String USER = BASE + "(?<user>[^/]+)/";
    private static final String PEER = USER + "oneToOne/(?<p>[^/]+)/adhoc";
    private static final String GROUP = USER + "group/(?<g>[^/]+)";
    private static final String OBJECTS = "/cpaas/nms/v1/chat/";

    /** A message. Each party's conversation holds the same object, so status reports are shared. */
    private static final class Msg {
        final String id;
        final String sender;
        /** The 1:1 recipient, or the group id. */
        final String to;
        final boolean group;
        final String text;
        final JsonArray attachments;
        final long seconds = System.currentTimeMillis() / 1000;
        /** recipient -> status */
        final Map<String, String> reports = new LinkedHashMap<>();
        String status = "Sent";

        Msg(String id, String sender, String to, boolean group, String text, JsonArray attachments) {
            this.id = id;
            this.sender = sender;
            this.to = to;
            this.group = group;
            this.text = text;
            this.attachments = attachments;
        }
    }

    private static final class Member {
        final boolean admin;
        String status;

        Member(boolean admin, String status) {
            this.admin = admin;
            this.status = status;
        }
    }

    private static final class Group {
        final String id;
        /** subject, x-image, x-name, x-type and clientCorrelator as the creator gave them */
        final JsonObject info;
        final Map<String, Member> members = new LinkedHashMap<>();

        Group(String id, JsonObject info) {
            this.id = id;
            this.info = info;
        }
    }

    private static final class Upload {
        final String id;
        final String name;
        final String type;
        final byte[] bytes;
        final String link;

        Upload(String id, String name, String type, byte[] bytes, String link) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.bytes = bytes;
            this.link = link;
        }
    }

    private interface GroupRoute {
        StubServer.Response handle(StubServer.Request request, Group group, String user) throws Exception;
    }

    private final StubServer server;
    /** user -> conversation key -> message id -> message */
    private final Map<String, Map<String, Map<String, Msg>>> boxes = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Upload> files = new HashMap<>();

    private Chat(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        new Chat(server).routes();
    }

    private void routes() {
        // ---------------------------------------------------------------- 1:1
        route("GET", USER + "oneToOne/sessions", r -> {
            JsonArray list = new JsonArray();
            for (String key : conversations(r.group("user")).keySet()) {
                if (key.startsWith("oneToOne/")) {
                    list.add(session(r.group("user"), key));
                }
            }
            return server.json(200, "chatSessionList", list(r, "chatSession", list));
        });
        route("GET", PEER + "/session", r -> {
            String key = "oneToOne/" + r.group("p");
            if (!conversations(r.group("user")).containsKey(key)) {
                return server.error(404, "SVC0404", "No chat session with " + r.group("p"));
            }
            return server.json(200, "chatSession", session(r.group("user"), key));
        });
        route("DELETE", PEER + "/messages", r -> {
            conversations(r.group("user")).remove("oneToOne/" + r.group("p"));
            return server.empty(204);
        });
        route("GET", PEER + "/messages", r -> messages(r, "oneToOne/" + r.group("p")));
        route("POST", PEER + "/messages", r -> {
            String user = r.group("user");
            String peer = r.group("p");
            JsonObject body = r.json();
            if (body.has("isComposing")) {
                composing(user, peer, null, body.getAsJsonObject("isComposing"));
                return server.empty(204);
            }
            return send(user, peer, false, body.getAsJsonObject("chatMessage"), Collections.singletonList(peer));
        });
        route("GET", PEER + "/messages/(?<id>[^/]+)", r -> message(r, "oneToOne/" + r.group("p"), false));
        route("DELETE", PEER + "/messages/(?<id>[^/]+)", r -> message(r, "oneToOne/" + r.group("p"), true));
        route("GET", PEER + "/messages/(?<id>[^/]+)/status", r -> {
            Msg m = conversation(r.group("user"), "oneToOne/" + r.group("p")).get(r.group("id"));
            return m == null ? noMessage(r) : server.json(200, "messageStatusReport", report(m.status, m));
        });
        route("PUT", PEER + "/messages/(?<id>[^/]+)/status", r -> {
            Msg m = conversation(r.group("user"), "oneToOne/" + r.group("p")).get(r.group("id"));
            if (m == null) {
                return noMessage(r);
            }
            status(m, r.group("user"), r.json().getAsJsonObject("messageStatusReport").get("status").getAsString());
            return server.empty(204);
        });
        route("POST", PEER + "/extend", r -> {
            Group g = create(r.group("user"), r.json().getAsJsonObject("extensionParameters"), r.group("p"));
            return server.json(201, "groupChatSessionInformation", group(r.group("user"), g));
        });

        // ---------------------------------------------------------------- groups
        route("GET", USER + "group/sessions", r -> {
            JsonArray list = new JsonArray();
            for (Group g : groups.values()) {
                if (g.members.containsKey(r.group("user"))) {
                    list.add(session(r.group("user"), "group/" + g.id));
                }
            }
            return server.json(200, "chatSessionList", list(r, "chatSession", list));
        });
        route("GET", USER + "group", r -> {
            JsonArray list = new JsonArray();
            for (Group g : groups.values()) {
                if (g.members.containsKey(r.group("user"))) {
                    list.add(group(r.group("user"), g));
                }
            }
            return server.json(200, "groupChatSessionInformationList", list(r, "groupChatSessionInformation", list));
        });
        route("POST", USER + "group", r -> {
            Group g = create(r.group("user"), r.json().getAsJsonObject("groupChatSessionInformation"), null);
            return server.json(201, "groupChatSessionInformation", group(r.group("user"), g));
        });
        inGroup("GET", "", (r, g, user) -> server.json(200, "groupChatSessionInformation", group(user, g)));
        inGroup("DELETE", "", (r, g, user) -> {
            if (!g.members.get(user).admin) {
                return server.error(403, "SVC0403", user + " is not an admin of " + g.id);
            }
            groups.remove(g.id);
            for (String address : g.members.keySet()) {
                conversations(address).remove("group/" + g.id);
                if (!address.equals(user)) {
                    event(g, address, "GroupDeleted", user);
                }
            }
            return server.empty(204);
        });
        inGroup("GET", "/participants", (r, g, user) -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Member> e : g.members.entrySet()) {
                list.add(participant(user, g, e.getKey(), e.getValue()));
            }
            return server.json(200, "participantList", list(r, "participant", list));
        });
        inGroup("POST", "/participants", (r, g, user) -> {
            String address = r.json().getAsJsonObject("participantInformation").get("address").getAsString();
            Member member = g.members.get(address);
            if (address.equals(user)) {
                member.status = "Connected";
            } else if (member != null) {
                return server.error(409, "SVC0409", address + " is already in " + g.id);
            } else {
                member = new Member(false, "Invited");
                g.members.put(address, member);
                invite(g, address);
            }
            changed(g, address, member);
            return server.json(201, "participantInformation", participant(user, g, address, member));
        });
        inGroup("GET", "/participants/(?<pid>[^/]+)", (r, g, user) -> {
            Member member = g.members.get(r.group("pid"));
            return member == null ? server.error(404, "SVC0404", "No participant " + r.group("pid"))
                    : server.json(200, "participant", participant(user, g, r.group("pid"), member));
        });
        inGroup("DELETE", "/participants/(?<pid>[^/]+)", (r, g, user) -> {
            String address = r.group("pid");
            Member member = g.members.get(address);
            if (address.equals(user)) {
                // One's own entry: an invitation declined, or the group left (and open to rejoin).
                if ("Invited".equals(member.status)) {
                    g.members.remove(address);
                    member.status = "Declined";
                } else {
                    member.status = "Disconnected";
                }
            } else if (!g.members.get(user).admin) {
                return server.error(403, "SVC0403", user + " is not an admin of " + g.id);
            } else if (member == null) {
                return server.error(404, "SVC0404", "No participant " + address);
            } else {
                g.members.remove(address);
                member.status = "Removed";
                event(g, address, "ParticipantRemoved", user);
            }
            changed(g, address, member);
            return server.empty(204);
        });
        inGroup("PUT", "/participants/(?<pid>[^/]+)/status", (r, g, user) -> {
            if (!r.group("pid").equals(user)) {
                return server.error(403, "SVC0403", user + " may set only its own status");
            }
            Member member = g.members.get(user);
            member.status = r.json().getAsJsonObject("participantSessionStatus").get("status").getAsString();
            changed(g, user, member);
            return server.empty(204);
        });
        inGroup("POST", "/messages", (r, g, user) -> {
            if (!"Connected".equals(g.members.get(user).status)) {
                return server.error(403, "SVC0403", user + " is not connected to " + g.id);
            }
            List<String> others = new ArrayList<>();
            for (Map.Entry<String, Member> e : g.members.entrySet()) {
                if (!e.getKey().equals(user) && "Connected".equals(e.getValue().status)) {
                    others.add(e.getKey());
                }
            }
            JsonObject body = r.json();
            if (body.has("isComposing")) {
                for (String other : others) {
                    composing(user, other, g.id, body.getAsJsonObject("isComposing"));
                }
                return server.empty(204);
            }
            return send(user, g.id, true, body.getAsJsonObject("chatMessage"), others);
        });
        inGroup("GET", "/messages", (r, g, user) -> messages(r, "group/" + g.id));
        inGroup("GET", "/messages/(?<id>[^/]+)", (r, g, user) -> message(r, "group/" + g.id, false));
        inGroup("DELETE", "/messages/(?<id>[^/]+)", (r, g, user) -> message(r, "group/" + g.id, true));
        inGroup("GET", "/messages/(?<id>[^/]+)/status/(?<pid>[^/]+)", (r, g, user) -> {
            Msg m = conversation(user, "group/" + g.id).get(r.group("id"));
            String status = m == null ? null : m.reports.get(r.group("pid"));
            return status == null ? noMessage(r) : server.json(200, "messageStatusReport", report(status, null));
        });
        inGroup("PUT", "/messages/(?<id>[^/]+)/status/(?<pid>[^/]+)", (r, g, user) -> {
            Msg m = conversation(user, "group/" + g.id).get(r.group("id"));
            if (m == null || !r.group("pid").equals(user)) {
                return noMessage(r);
            }
            status(m, user, r.json().getAsJsonObject("messageStatusReport").get("status").getAsString());
            return server.empty(204);
        });
        inGroup("GET", "/session", (r, g, user) -> server.json(200, "chatSession", session(user, "group/" + g.id)));

        // ---------------------------------------------------------------- files
        route("POST", OBJECTS + "(?<user>[^/]+)/objects", r -> {
            // One multipart/form-data part: its headers, then the file's bytes up to the closing boundary.
            String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9);
            String raw = new String(r.rawBody, StandardCharsets.ISO_8859_1);
            int headersEnd = raw.indexOf("\r\n\r\n", raw.indexOf(boundary));
            String headers = raw.substring(raw.indexOf(boundary), headersEnd);
            byte[] bytes = Arrays.copyOfRange(r.rawBody, headersEnd + 4, raw.indexOf("\r\n" + boundary, headersEnd));
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type: *([^\r\n]+)").matcher(headers);
            String id = server.newId("file");
            Upload file = new Upload(id, name.find() ? name.group(1) : id, type.find() ? type.group(1) : "application/octet-stream", bytes,
                    "http://" + StubServer.HOST + ":" + server.restPort() + OBJECTS + r.group("user") + "/objects/" + id);
            files.put(id, file);
            JsonArray attributes = new JsonArray();
            attributes.add(pair("x-id", id));
            attributes.add(pair("link", file.link));
            attributes.add(pair("size", String.valueOf(bytes.length)));
            attributes.add(pair("name", file.name));
            JsonObject object = new JsonObject();
            object.add("attributes", wrap("attribute", attributes));
            object.add("flags", wrap("flag", new JsonArray()));
            return server.json(201, "object", object);
        });
        // Whoever holds the link and a token may fetch the file: the uploader and those it was sent to.
        route("GET", OBJECTS + "(?<owner>[^/]+)/objects/(?<id>[^/]+)", r -> {
            Upload file = files.get(r.group("id"));
            return file == null ? server.error(404, "SVC0404", "No file " + r.group("id")) : server.bytes(file.bytes, file.type);
        });
    }

    private void route(String method, String path, StubServer.Route route) {
        server.route(method, path, request -> {
            synchronized (this) {
                return route.handle(request);
            }
        });
    }

    /** A route under a group that the token's user is a participant of; any other group is unknown. */
    private void inGroup(String method, String path, GroupRoute route) {
        route(method, GROUP + path, r -> {
            Group g = groups.get(r.group("g"));
            if (g == null || !g.members.containsKey(r.group("user"))) {
                return server.error(404, "SVC0404", "No group " + r.group("g") + " for " + r.group("user"));
            }
            return route.handle(r, g, r.group("user"));
        });
    }

    // ---------------------------------------------------------------- conversations and messages

    private Map<String, Map<String, Msg>> conversations(String user) {
        return boxes.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    private Map<String, Msg> conversation(String user, String key) {
        return conversations(user).getOrDefault(key, Collections.emptyMap());
    }

    /** The key of the message's conversation as the user sees it. */
    private static String key(String user, Msg m) {
        return m.group ? "group/" + m.to : "oneToOne/" + (m.sender.equals(user) ? m.to : m.sender);
    }

    private static String url(String user, Msg m) {
        String key = key(user, m);
        return BASE + user + "/" + key + (m.group ? "" : "/adhoc") + "/messages/" + m.id;
    }

    private StubServer.Response send(String user, String to, boolean group, JsonObject asked, List<String> recipients) {
        JsonArray attachments = new JsonArray();
        if (asked.has("attachment")) {
            for (JsonElement e : asked.getAsJsonArray("attachment")) {
                JsonObject attachment = e.getAsJsonObject();
                Upload file = files.get(attachment.get("x-id").getAsString());
                if (file == null) {
                    return server.error(400, "SVC0002", "No file " + attachment.get("x-id").getAsString());
                }
                JsonObject full = new JsonObject();
                full.addProperty("name", attachment.has("name") ? attachment.get("name").getAsString() : file.name);
                full.addProperty("size", file.bytes.length);
                full.addProperty("contentType", file.type);
                full.addProperty("link", file.link);
                full.addProperty("x-id", file.id);
                attachments.add(full);
            }
        }
        Msg m = new Msg(server.newId("msg"), user, to, group, asked.has("text") ? asked.get("text").getAsString() : "", attachments);
        conversations(user).computeIfAbsent(key(user, m), k -> new LinkedHashMap<>()).put(m.id, m);
        for (String recipient : recipients) {
            conversations(recipient).computeIfAbsent(key(recipient, m), k -> new LinkedHashMap<>()).put(m.id, m);
            m.reports.put(recipient, "Sent");
        }
        notifyMessage(user, m);
        for (String recipient : recipients) {
            if (notifyMessage(recipient, m)) {
                status(m, recipient, "Delivered");
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("resourceURL", url(user, m));
        return server.json(201, "chatMessage", answer);
    }

    private boolean notifyMessage(String user, Msg m) {
        JsonObject payload = envelope("ChatMessage", url(user, m));
        payload.add("chatMessage", message(user, m));
        return server.notify("chat", user, "chatMessageNotification", payload);
    }

    /** Relays an isComposing to a 1:1 peer, or to a participant of the group. */
    private void composing(String user, String to, String groupId, JsonObject asked) {
        JsonObject composing = asked.deepCopy();
        composing.addProperty("senderAddress", user);
        composing.addProperty("x-destinationAddress", groupId == null ? to : groupId);
        composing.addProperty("x-type", "inbound");
        JsonObject payload = envelope("IsComposing", BASE + to + (groupId == null ? "/oneToOne/" + user + "/adhoc" : "/group/" + groupId) + "/messages");
        payload.add("isComposing", composing);
        server.notify("chat", to, "chatMessageNotification", payload);
    }

    /** A recipient's status of a message; a 1:1 sender is told of it. */
    private void status(Msg m, String recipient, String status) {
        m.reports.put(recipient, status);
        m.status = status;
        if (!m.group) {
            JsonObject payload = envelope("ChatMessage", url(m.sender, m));
            payload.addProperty("status", status);
            payload.addProperty("resourceURL", url(m.sender, m) + "/status");
            server.notify("chat", m.sender, "chatMessageStatusNotification", payload);
        }
    }

    private JsonObject message(String user, Msg m) {
        JsonObject json = new JsonObject();
        json.addProperty("text", m.text);
        json.addProperty("x-type", m.sender.equals(user) ? "outbound" : "inbound");
        json.addProperty("dateTime", m.seconds);
        json.addProperty("status", m.status);
        json.addProperty("senderAddress", m.sender);
        json.addProperty("x-destinationAddress", m.to);
        json.addProperty("resourceURL", url(user, m));
        if (m.attachments.size() > 0) {
            json.add("attachment", m.attachments);
        }
        json.add("participantMessageStatusReport", report(m.status, m).get("participantMessageStatusReport"));
        return json;
    }

    private StubServer.Response message(StubServer.Request r, String key, boolean delete) {
        String user = r.group("user");
        Msg m = conversation(user, key).get(r.group("id"));
        if (m == null) {
            return noMessage(r);
        }
        if (delete) {
            conversation(user, key).remove(m.id);
            return server.empty(204);
        }
        return server.json(200, "chatMessage", message(user, m));
    }

    /** A page of the conversation's messages, oldest first: "max" of them from the "next" offset. */
    private StubServer.Response messages(StubServer.Request r, String key) {
        String user = r.group("user");
        List<Msg> all = new ArrayList<>(conversation(user, key).values());
        int from = Integer.parseInt(r.query.getOrDefault("next", "0"));
        int max = Integer.parseInt(r.query.getOrDefault("max", "0"));
        int to = max > 0 ? Math.min(all.size(), from + max) : all.size();
        JsonArray page = new JsonArray();
        for (Msg m : all.subList(Math.min(from, to), to)) {
            page.add(message(user, m));
        }
        JsonObject list = list(r, "chatMessage", page);
        if (to < all.size()) {
            list.addProperty("next", String.valueOf(to));
        }
        return server.json(200, "chatMessageList", list);
    }

    private JsonObject session(String user, String key) {
        List<Msg> messages = new ArrayList<>(conversation(user, key).values());
        Msg first = messages.isEmpty() ? null : messages.get(0);
        Msg last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        long received = 0;
        for (Msg m : messages) {
            received = m.sender.equals(user) ? received : m.seconds;
        }
        JsonObject details = new JsonObject();
        details.addProperty("firstMessageTime", first == null ? 0 : first.seconds);
        details.addProperty("lastMessageTime", last == null ? 0 : last.seconds);
        details.addProperty("lastReceivedMessageTime", received);
        details.addProperty("lastPullTime", System.currentTimeMillis() / 1000);
        details.addProperty("lastText", last == null ? "" : last.text);
        details.addProperty("length", messages.size());
        boolean group = key.startsWith("group/");
        String remote = key.substring(key.indexOf('/') + 1);
        JsonObject session = new JsonObject();
        session.addProperty("remoteAddress", remote);
        session.addProperty("localAddress", user);
        session.addProperty("sessionId", key);
        session.addProperty("sessionType", group ? "group" : "oneToOne");
        session.addProperty("resourceURL", BASE + user + "/" + key + (group ? "" : "/adhoc") + "/session");
        session.add("sessionDetails", details);
        return session;
    }

    private static JsonObject report(String status, Msg m) {
        JsonObject report = new JsonObject();
        report.addProperty("status", status);
        if (m != null) {
            JsonArray participants = new JsonArray();
            for (Map.Entry<String, String> e : m.reports.entrySet()) {
                JsonObject participant = new JsonObject();
                participant.addProperty("address", e.getKey());
                participant.addProperty("status", e.getValue());
                participants.add(participant);
            }
            report.add("participantMessageStatusReport", participants);
        }
        return report;
    }

    private StubServer.Response noMessage(StubServer.Request r) {
        return server.error(404, "SVC0404", "No message at " + r.path);
    }

    // ---------------------------------------------------------------- groups

    /** A group made by the user, with the asked participants (and a 1:1 peer when extending) invited. */
    private Group create(String creator, JsonObject asked, String peer) {
        JsonObject info = asked.deepCopy();
        info.remove("participant");
        Group g = new Group(server.newId("grp"), info);
        g.members.put(creator, new Member(true, "Connected"));
        List<String> invited = new ArrayList<>();
        if (peer != null) {
            invited.add(peer);
        }
        if (asked.has("participant")) {
            for (JsonElement e : asked.getAsJsonArray("participant")) {
                invited.add(e.getAsJsonObject().get("address").getAsString());
            }
        }
        for (String address : invited) {
            g.members.putIfAbsent(address, new Member(false, "Invited"));
        }
        groups.put(g.id, g);
        for (String address : g.members.keySet()) {
            if (!address.equals(creator)) {
                invite(g, address);
            }
        }
        return g;
    }

    private JsonObject group(String user, Group g) {
        JsonObject json = g.info.deepCopy();
        json.addProperty("resourceURL", BASE + user + "/group/" + g.id);
        JsonArray participants = new JsonArray();
        for (Map.Entry<String, Member> e : g.members.entrySet()) {
            participants.add(participant(user, g, e.getKey(), e.getValue()));
        }
        json.add("participant", participants);
        return json;
    }

    private static JsonObject participant(String user, Group g, String address, Member member) {
        JsonObject json = new JsonObject();
        json.addProperty("address", address);
        json.addProperty("x-isAdmin", member.admin);
        json.addProperty("yourOwn", address.equals(user));
        json.addProperty("status", member.status);
        json.addProperty("resourceURL", BASE + user + "/group/" + g.id + "/participants/" + address);
        return json;
    }

    private void invite(Group g, String address) {
        JsonObject payload = envelope("GroupChatSessionInformation", BASE + address + "/group/" + g.id);
        payload.add("participant", group(address, g).get("participant"));
        payload.add("x-name", g.info.get("x-name"));
        server.notify("chat", address, "groupChatSessionInvitationNotification", payload);
    }

    /** Tells every other participant of the group of one participant's new status. */
    private void changed(Group g, String address, Member member) {
        for (String other : g.members.keySet()) {
            if (!other.equals(address)) {
                JsonObject payload = envelope("GroupChatSessionInformation", BASE + other + "/group/" + g.id);
                JsonArray participants = new JsonArray();
                participants.add(participant(other, g, address, member));
                payload.add("participant", participants);
                server.notify("chat", other, "chatParticipantStatusNotification", payload);
            }
        }
    }

    /** A group event for one user; the description names the participant who caused it. */
    private void event(Group g, String user, String type, String source) {
        JsonObject payload = envelope("GroupChatSessionInformation", BASE + user + "/group/" + g.id);
        payload.addProperty("eventType", type);
        payload.addProperty("eventDescription", source);
        server.notify("chat", user, "chatEventNotification", payload);
    }

    // ---------------------------------------------------------------- JSON pieces

    /** A notification body with its link (the href a path), dateTime and id. */
    private JsonObject envelope(String rel, String href) {
        JsonObject link = new JsonObject();
        link.addProperty("rel", rel);
        link.addProperty("href", href);
        JsonObject payload = wrap("link", new JsonArray());
        payload.getAsJsonArray("link").add(link);
        payload.addProperty("dateTime", System.currentTimeMillis());
        payload.addProperty("id", server.newId("n"));
        return payload;
    }

    private static JsonObject list(StubServer.Request r, String key, JsonArray items) {
        JsonObject list = wrap(key, items);
        list.addProperty("resourceURL", r.path);
        return list;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject json = new JsonObject();
        json.add(key, value);
        return json;
    }

    private static JsonObject pair(String name, String value) {
        JsonObject pair = new JsonObject();
        pair.addProperty("name", name);
        pair.addProperty("value", value);
        return pair;
    }
}
