/*
 * Stand-in server area: WebRTC call sessions and TURN credentials. Part of the stand-in for the platform's server.
 * A session joins two users: it is made from the caller's offer, and the server relays the invitation, the ringing
 * feedback, the answer, the re-offers and their answers, and the end to the other leg over its "call" subscription.
 */
package com.welvovik.cpaas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Calls {

    private static final String BASE = "/cpaas/webrtcsignaling/v1/";
    private static final String SESSION = BASE + "(?<user>[^/]+)/sessions/(?<sid>[^/]+)";
    private static final int TURN_VALIDITY = 86400;

    /** A call between two users; status is Ringing, Connected or Closed. */
    private static final class Session {
        final String id;
        final String caller;
        final String callee;
        String status = "Ringing";
        String offer;
        String answer;
        /** The user whose update waits for its answer, or null. */
        String updater;

        Session(String id, String caller, String callee) {
            this.id = id;
            this.caller = caller;
            this.callee = callee;
        }

        String other(String user) {
            return user.equals(caller) ? callee : caller;
        }
    }

    private Calls() {
    }

    static void register(StubServer server) {
        Map<String, Session> sessions = new ConcurrentHashMap<>();

        server.route("POST", BASE + "(?<user>[^/]+)/sessions", request -> {
            JsonObject asked = request.json().getAsJsonObject("wrtcsSession");
            String caller = request.group("user");
            String callee = asked.get("tParticipantAddress").getAsString().replaceFirst("^sip:", "");
            if (!server.users().containsKey(callee)) {
                return server.error(404, "SVC0004", "No user " + callee);
            }
            Session session = new Session(server.newId("session"), caller, callee);
            session.offer = asked.getAsJsonObject("offer").get("sdp").getAsString();
            sessions.put(session.id, session);
            JsonObject invitation = notification(server, session, callee);
            invitation.add("offer", sdp(session.offer));
            invitation.addProperty("originatorAddress", caller);
            invitation.addProperty("originatorName", server.users().get(caller));
            invitation.addProperty("tParticipantAddress", callee);
            invitation.addProperty("tParticipantName", server.users().get(callee));
            invitation.add("wrtcsTurnCredentials", turn(callee));
            server.notify("call", callee, "wrtcsSessionInvitationNotification", invitation);
            JsonObject created = new JsonObject();
            created.addProperty("resourceURL", href(caller, session.id));
            return server.json(201, "wrtcsSession", created);
        });

        // Ringing feedback from the callee: {"callControlRequest":{"type":"ringing"}}.
        server.route("PUT", SESSION, request -> {
            Session session = sessions.get(request.group("sid"));
            JsonObject control = request.json().getAsJsonObject("callControlRequest");
            if (session == null || !request.group("user").equals(session.callee)) {
                return missing(server, request);
            }
            if (!"Ringing".equals(session.status) || !"ringing".equals(control.get("type").getAsString())) {
                return server.error(409, "SVC0005", "Session " + session.id + " is " + session.status);
            }
            event(server, session, session.caller, "Ringing");
            return server.json(200, "callControlResponse", control);
        });

        server.route("PUT", SESSION + "/answer", request -> {
            Session session = party(sessions, request);
            if (session == null) {
                return missing(server, request);
            }
            JsonObject answer = request.json().getAsJsonObject("wrtcsAnswer");
            String user = request.group("user");
            synchronized (session) {
                String type;
                String to;
                if ("Ringing".equals(session.status) && user.equals(session.callee)) {
                    session.status = "Connected";
                    type = "wrtcsAcceptanceNotification";
                    to = session.caller;
                } else if ("Connected".equals(session.status) && session.other(user).equals(session.updater)) {
                    type = "wrtcsAnswerNotification";
                    to = session.updater;
                    session.updater = null;
                } else {
                    return server.error(409, "SVC0005", "No offer to answer in session " + session.id);
                }
                session.answer = answer.get("sdp").getAsString();
                JsonObject relayed = notification(server, session, to);
                relayed.add("answer", sdp(session.answer));
                server.notify("call", to, type, relayed);
            }
            return server.json(200, "wrtcsAnswer", answer);
        });

        server.route("PUT", SESSION + "/update", request -> {
            Session session = party(sessions, request);
            if (session == null) {
                return missing(server, request);
            }
            JsonObject offer = request.json().getAsJsonObject("wrtcsOffer");
            String user = request.group("user");
            synchronized (session) {
                if (!"Connected".equals(session.status)) {
                    return server.error(409, "SVC0005", "Session " + session.id + " is " + session.status);
                }
                session.updater = user;
                session.offer = offer.get("sdp").getAsString();
                JsonObject relayed = notification(server, session, session.other(user));
                relayed.add("offer", sdp(session.offer));
                server.notify("call", session.other(user), "wrtcsOfferNotification", relayed);
            }
            return server.json(200, "wrtcsOffer", offer);
        });

        server.route("PUT", SESSION + "/status", request -> {
            Session session = party(sessions, request);
            if (session == null) {
                return missing(server, request);
            }
            JsonObject status = new JsonObject();
            status.addProperty("status", session.status);
            return server.json(200, "wrtcsSessionStatus", status);
        });

        // End, reject or cancel: the other leg is told the session ended.
        server.route("DELETE", SESSION, request -> {
            Session session = party(sessions, request);
            if (session == null) {
                return missing(server, request);
            }
            synchronized (session) {
                if (!"Closed".equals(session.status)) {
                    session.status = "Closed";
                    event(server, session, session.other(request.group("user")), "SessionEnded");
                }
            }
            return server.empty(204);
        });

        server.route("POST", BASE + "(?<user>[^/]+)/turn", request -> server.json(201, "wrtcsTurnCredentials", turn(request.group("user"))));
    }

    /** The session the path names if the token's user is one of its parties, else null. */
    private static Session party(Map<String, Session> sessions, StubServer.Request request) {
        Session session = sessions.get(request.group("sid"));
        String user = request.group("user");
        return session != null && (user.equals(session.caller) || user.equals(session.callee)) ? session : null;
    }

    private static StubServer.Response missing(StubServer server, StubServer.Request request) {
        return server.error(404, "SVC0004", "No session " + request.group("sid") + " for " + request.group("user"));
    }

    private static String href(String user, String sessionId) {
        return BASE + user + "/sessions/" + sessionId;
    }

    /** The common part of a call notification to one party: a new id, the party's session link and the time. */
    private static JsonObject notification(StubServer server, Session session, String to) {
        JsonObject link = new JsonObject();
        link.addProperty("rel", "session");
        link.addProperty("href", href(to, session.id));
        JsonArray links = new JsonArray();
        links.add(link);
        JsonObject payload = new JsonObject();
        payload.addProperty("id", server.newId("notification"));
        payload.add("link", links);
        payload.addProperty("dateTime", System.currentTimeMillis());
        payload.addProperty("largeSDP", false);
        return payload;
    }

    private static void event(StubServer server, Session session, String to, String eventType) {
        JsonObject event = notification(server, session, to);
        event.addProperty("eventType", eventType);
        server.notify("call", to, "wrtcsEventNotification", event);
    }

    private static JsonObject sdp(String text) {
        JsonObject sdp = new JsonObject();
        sdp.addProperty("sdp", text);
        return sdp;
    }

    /** New TURN credentials in the time-limited form: "expiry:user" and a password. */
    private static JsonObject turn(String user) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("username", (System.currentTimeMillis() / 1000 + TURN_VALIDITY) + ":" + user);
        credentials.addProperty("password", UUID.randomUUID().toString());
        credentials.addProperty("expires", TURN_VALIDITY);
        return credentials;
    }
}
