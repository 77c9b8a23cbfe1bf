/*
 * Stand-in server area: SMS threads and messages. Part of the stand-in for the platform's server.
 * Each user's threads are kept under the DIDs of the user's id token (sms-did-list): local DID ->
 * remote address -> messages, oldest first. A message sent to another user's DID is stored on
 * both sides, and the sender, the recipient and the sender's delivery status are notified on the
 * channels their SMS subscriptions named.
 */
package com.welvovik.cpaas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Sms {

    private static final String USER = "/cpaas/smsmessaging/v1/(?<user>[^/]+)";
    private static final String THREAD = USER + "/remoteAddresses/(?<remote>[^/]+)/localAddresses/(?<local>[^/]+)";

    /** local DID -> remote address -> messages in the shape SMS of the contract. */
    private final Map<String, Map<String, List<JsonObject>>> threads = new LinkedHashMap<>();
    private final StubServer server;

    private Sms(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        Sms sms = new Sms(server);
        server.route("POST", USER + "/outbound/(?<local>[^/]+)/requests", sms::send);
        server.route("GET", USER + "/remoteAddresses", request -> sms.threadList(request, null));
        server.route("GET", USER + "/remoteAddresses/(?<remote>[^/]+)", request -> sms.threadList(request, path(request, "remote")));
        server.route("GET", THREAD, sms::thread);
        server.route("DELETE", THREAD, sms::deleteThread);
        server.route("GET", THREAD + "/messages", sms::messages);
        server.route("GET", THREAD + "/messages/(?<id>[^/]+)", sms::message);
        server.route("DELETE", THREAD + "/messages/(?<id>[^/]+)", sms::deleteMessage);
    }

    /** A path segment as sent; '+' of a DID stays '+'. */
    private static String path(StubServer.Request request, String group) {
        return URLDecoder.decode(request.group(group).replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private synchronized StubServer.Response send(StubServer.Request request) {
        String user = request.group("user");
        String local = path(request, "local");
        if (!server.smsDIDs(user).contains(local)) {
            return server.error(403, "POL0001", local + " is not a DID of " + user);
        }
        JsonObject asked = request.json().getAsJsonObject("outboundSMSMessageRequest");
        String remote = asked.getAsJsonArray("address").get(0).getAsString();
        String text = asked.getAsJsonObject("outboundSMSTextMessage").get("message").getAsString();
        String id = server.newId("sms");
        JsonObject sent = message(id, text, "outbound", local, remote);
        messagesOf(local, remote, true).add(sent);
        String recipient = server.userOfDID(remote);
        if (recipient != null) {
            JsonObject received = message(id, text, "inbound", local, remote);
            messagesOf(remote, local, true).add(received);
            notification(recipient, "inboundSMSMessageNotification", "inboundSMSMessage", received);
        }
        notification(user, "outboundSMSMessageNotification", "outboundSMSMessage", sent);
        JsonObject info = new JsonObject();
        info.addProperty("senderAddress", local);
        info.addProperty("destinationAddress", remote);
        info.addProperty("messageId", id);
        info.addProperty("deliveryStatus", recipient != null ? "DeliveredToTerminal" : "DeliveryImpossible");
        notification(user, "deliveryInfoNotification", "deliveryInfo", info);

        JsonObject delivery = new JsonObject();
        delivery.addProperty("address", remote);
        delivery.addProperty("deliveryStatus", "DeliveredToNetwork");
        JsonObject deliveryInfoList = new JsonObject();
        deliveryInfoList.add("deliveryInfo", one(delivery));
        String resourceURL = request.path + "/" + id;
        deliveryInfoList.addProperty("resourceURL", resourceURL + "/deliveryInfos");
        asked.addProperty("senderAddress", local);
        asked.addProperty("resourceURL", resourceURL);
        asked.add("deliveryInfoList", deliveryInfoList);
        return server.json(201, "outboundSMSMessageRequest", asked);
    }

    private static JsonObject message(String id, String text, String type, String sender, String destination) {
        JsonObject message = new JsonObject();
        message.addProperty("messageId", id);
        message.addProperty("message", text);
        message.addProperty("dateTime", System.currentTimeMillis());
        message.addProperty("type", type);
        message.addProperty("senderAddress", sender);
        message.addProperty("destinationAddress", destination);
        message.addProperty("status", type.equals("inbound") ? "Received" : "DeliveredToNetwork");
        return message;
    }

    private void notification(String user, String type, String key, JsonObject value) {
        JsonObject payload = new JsonObject();
        payload.add(key, value);
        payload.addProperty("dateTime", System.currentTimeMillis());
        payload.addProperty("id", server.newId("n"));
        server.notify("sms", user, type, payload);
    }

    private List<JsonObject> messagesOf(String local, String remote, boolean create) {
        Map<String, List<JsonObject>> byRemote = create ? threads.computeIfAbsent(local, l -> new LinkedHashMap<>()) : threads.get(local);
        if (byRemote == null) {
            return null;
        }
        return create ? byRemote.computeIfAbsent(remote, r -> new ArrayList<>()) : byRemote.get(remote);
    }

    /** The thread of the request's path, or null when the user has no such thread. */
    private List<JsonObject> messagesOf(StubServer.Request request) {
        String local = path(request, "local");
        return server.smsDIDs(request.group("user")).contains(local) ? messagesOf(local, path(request, "remote"), false) : null;
    }

    private JsonObject thread(String user, String local, String remote, List<JsonObject> messages) {
        JsonObject details = new JsonObject();
        long lastReceived = 0;
        for (JsonObject message : messages) {
            if (message.get("type").getAsString().equals("inbound")) {
                lastReceived = message.get("dateTime").getAsLong();
            }
        }
        JsonObject last = messages.get(messages.size() - 1);
        details.add("firstMessageTime", messages.get(0).get("dateTime"));
        details.add("lastMessageTime", last.get("dateTime"));
        details.addProperty("lastReceivedMessageTime", lastReceived);
        details.addProperty("lastPullTime", System.currentTimeMillis());
        details.add("lastText", last.get("message"));
        details.addProperty("length", messages.size());
        JsonObject thread = new JsonObject();
        thread.addProperty("localAddress", local);
        thread.addProperty("remoteAddress", remote);
        thread.addProperty("resourceURL", "/cpaas/smsmessaging/v1/" + user + "/remoteAddresses/" + remote + "/localAddresses/" + local);
        thread.add("threadDetails", details);
        return thread;
    }

    private synchronized StubServer.Response threadList(StubServer.Request request, String remoteOnly) {
        String user = request.group("user");
        String localOnly = request.query.get("localAddress");
        List<JsonObject> all = new ArrayList<>();
        for (String local : server.smsDIDs(user)) {
            for (Map.Entry<String, List<JsonObject>> e : threads.getOrDefault(local, Map.of()).entrySet()) {
                if ((localOnly == null || localOnly.equals(local)) && (remoteOnly == null || remoteOnly.equals(e.getKey()))) {
                    all.add(thread(user, local, e.getKey(), e.getValue()));
                }
            }
        }
        JsonObject list = page(request, all, "smsThread");
        JsonObject body = new JsonObject();
        body.add("smsThreadList", list);
        body.add("resourceURL", list.get("resourceURL"));
        return server.json(200, body);
    }

    /** One page of items under key, from the "next" offset, at most "max" long, with the next offset if more remain. */
    private static JsonObject page(StubServer.Request request, List<JsonObject> items, String key) {
        int from = Integer.parseInt(request.query.getOrDefault("next", "0"));
        int max = Integer.parseInt(request.query.getOrDefault("max", "100"));
        int to = Math.min(items.size(), from + max);
        JsonArray page = new JsonArray();
        for (JsonObject item : items.subList(Math.min(from, to), to)) {
            page.add(item);
        }
        JsonObject list = new JsonObject();
        list.add(key, page);
        if (to < items.size()) {
            list.addProperty("next", String.valueOf(to));
        }
        list.addProperty("resourceURL", request.path);
        return list;
    }

    private static JsonArray one(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    private StubServer.Response noThread(StubServer.Request request) {
        return server.error(404, "SVC0004", "No SMS thread at " + request.path);
    }

    private synchronized StubServer.Response thread(StubServer.Request request) {
        List<JsonObject> messages = messagesOf(request);
        if (messages == null) {
            return noThread(request);
        }
        return server.json(200, "smsThread", thread(request.group("user"), path(request, "local"), path(request, "remote"), messages));
    }

    private synchronized StubServer.Response deleteThread(StubServer.Request request) {
        if (messagesOf(request) == null) {
            return noThread(request);
        }
        threads.get(path(request, "local")).remove(path(request, "remote"));
        return server.empty(204);
    }

    private synchronized StubServer.Response messages(StubServer.Request request) {
        List<JsonObject> messages = messagesOf(request);
        if (messages == null) {
            return noThread(request);
        }
        return server.json(200, "smsMessageList", page(request, messages, "smsMessage"));
    }

    private JsonObject find(StubServer.Request request) {
        List<JsonObject> messages = messagesOf(request);
        for (JsonObject message : messages == null ? List.<JsonObject>of() : messages) {
            if (message.get("messageId").getAsString().equals(request.group("id"))) {
                return message;
            }
        }
        return null;
    }

    private synchronized StubServer.Response message(StubServer.Request request) {
        JsonObject message = find(request);
        if (message == null) {
            return server.error(404, "SVC0004", "No SMS message at " + request.path);
        }
        return server.json(200, "smsMessage", message);
    }

    private synchronized StubServer.Response deleteMessage(StubServer.Request request) {
        JsonObject message = find(request);
        if (message == null) {
            return server.error(404, "SVC0004", "No SMS message at " + request.path);
        }
        List<JsonObject> messages = messagesOf(request);
        messages.remove(message);
        if (messages.isEmpty()) {
            threads.get(path(request, "local")).remove(path(request, "remote"));
        }
        return server.empty(204);
    }
}
