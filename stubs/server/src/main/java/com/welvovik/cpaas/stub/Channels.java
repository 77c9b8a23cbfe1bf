/*
 * Stand-in server area: notification channels (WebSocket and push) and the subscriptions that the
 * call, SMS and chat services make on connect. Part of the stand-in for the platform's server.
 */
package com.welvovik.cpaas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Channels {

    private static final String USER = "/cpaas/notificationchannel/v1/(?<user>[^/]+)/channels";

    private Channels() {
    }

    static void register(StubServer server) {
        server.route("POST", USER, request -> {
            JsonObject asked = request.json().getAsJsonObject("notificationChannel");
            String user = request.group("user");
            String correlator = asked.has("clientCorrelator") ? asked.get("clientCorrelator").getAsString() : null;
            JsonObject answer = new JsonObject();
            if ("OMAPush".equals(asked.get("channelType").getAsString())) {
                StubServer.Channel channel = server.addChannel(user, "OMAPush", correlator, 0, asked.getAsJsonObject("channelData"));
                answer.addProperty("channelType", channel.type);
                answer.add("channelData", channel.channelData);
                answer.addProperty("callbackURL", channel.callbackURL);
                answer.addProperty("resourceURL", channel.resourceURL);
                return server.json(201, "notificationChannel", answer);
            }
            int lifetime = asked.get("channelLifetime").getAsInt();
            StubServer.Channel channel = server.addChannel(user, "WebSockets", correlator, lifetime, new JsonObject());
            channel.channelData.addProperty("channelURL", channel.resourceURL + "/websocket");
            answer.addProperty("channelType", channel.type);
            answer.addProperty("channelLifetime", lifetime);
            answer.add("channelData", channel.channelData);
            answer.addProperty("callbackURL", channel.callbackURL);
            answer.addProperty("resourceURL", channel.resourceURL);
            return server.json(201, "notificationChannel", answer);
        });

        server.route("GET", USER, request -> {
            String correlator = request.query.get("clientCorrelator");
            JsonArray list = new JsonArray();
            for (StubServer.Channel channel : server.channelsOf(request.group("user"))) {
                if (correlator == null || correlator.equals(channel.clientCorrelator)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("channelType", channel.type.toLowerCase());
                    item.addProperty("callbackURL", channel.callbackURL);
                    item.addProperty("resourceURL", channel.resourceURL);
                    list.add(item);
                }
            }
            JsonObject channels = new JsonObject();
            channels.add("notificationChannel", list);
            return server.json(200, "notificationChannelList", channels);
        });

        server.route("DELETE", USER + "/(?<id>[^/]+)", request -> {
            StubServer.Channel channel = server.channels.get(request.group("id"));
            if (channel == null || !channel.user.equals(request.group("user"))) {
                return server.error(404, "SVC0404", "No channel " + request.group("id"));
            }
            server.removeChannel(channel);
            return server.empty(204);
        });

        subscriptions(server, "call", "/cpaas/webrtcsignaling/v1/(?<user>[^/]+)/subscriptions", "wrtcsNotificationSubscription");
        subscriptions(server, "sms", "/cpaas/smsmessaging/v1/(?<user>[^/]+)/inbound/subscriptions", "subscription");
        subscriptions(server, "chat", "/cpaas/chat/v1/(?<user>[^/]+)/subscriptions", "chatNotificationSubscription");
    }

    /** A service's subscription: its notifications go to the channel the notifyURL names. */
    private static void subscriptions(StubServer server, String service, String path, String key) {
        server.route("POST", path, request -> {
            JsonObject subscription = request.json().getAsJsonObject(key);
            String notifyURL = subscription.getAsJsonObject("callbackReference").get("notifyURL").getAsString();
            if (server.channels.get(notifyURL) == null) {
                return server.error(400, "SVC0002", "Unknown notifyURL " + notifyURL);
            }
            server.subscribe(service, request.group("user"), notifyURL);
            subscription.addProperty("resourceURL", request.path + "/" + server.newId("sub"));
            return server.json(201, key, subscription);
        });
    }
}
