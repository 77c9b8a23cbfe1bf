/*
 * Stand-in server area: WebRTC call sessions and TURN credentials. Part of the stand-in for the platform's server.
 * A session joins two users (three after a join): it is made from the caller's offer, and the server relays the
 * invitation, the ringing feedback, the answer, the re-offers and their answers, custom parameters, ICE candidates
 * and the end to the other parties over their "call" subscriptions. Each party names the session by its own id (the
 * same for both parties of a plain call); a transfer or a join makes a new session in which the moved parties keep
 * the ids they know. Offers that the server has no SDP for are sent without one (slow start).
 */
package com.welvovik.cpaas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

final class Calls {

    private static final String BASE = "/cpaas/webrtcsignaling/v1/";
    private static final String SESSION = BASE + "(?<user>[^/]+)/sessions/(?<sid>[^/]+)";
    private static final int TURN_VALIDITY = 86400;
    /**
     * How long a join waits before it offers the joining user's SDP to the joined parties (the bridge setting up
     * the mix). They answer at once, and the SDK finds the call that the answer names only after it has read the
     * join's response (on its main looper), so the answer must not come before that.
     */
    private static final long JOIN_SETUP_MILLIS = 300;

    /** A call between its parties; status is Ringing, Connected or Closed. */
    private static final class Session {
        final String id;
        /** Each party and the session id in its URLs, in the order they came in; the first one called. */
        final Map<String, String> legs = new LinkedHashMap<>();
        String status = "Ringing";
        /** The party invited and not yet answering, or null. */
        String invited;
        String offer;
        String answer;
        /** The party whose offer waits for its answer, or null. */
        String updater;
        /** The parties the last offer went to that have not answered it. */
        final Set<String> pending = new HashSet<>();
        JsonArray customParameters;

        Session(String id) {
            this.id = id;
        }

        String caller() {
            return legs.keySet().iterator().next();
        }

        List<String> others(String user) {
            List<String> others = new ArrayList<>(legs.keySet());
            others.remove(user);
            return others;
        }
    }

    private Calls() {
    }

    static void register(StubServer server) {
        Map<String, Session> sessions = new ConcurrentHashMap<>();

        server.route("POST", BASE + "(?<user>[^/]+)/sessions", request -> {
            if (request.json().has("callControlRequest")) {
                return join(server, sessions, request);
            }
            JsonObject asked = request.json().getAsJsonObject("wrtcsSession");
            String caller = request.group("user");
            String callee = asked.get("tParticipantAddress").getAsString().replaceFirst("^sip:", "");
            if (!server.users().containsKey(callee)) {
                return server.error(404, "SVC0004", "No user " + callee);
            }
            Session session = new Session(server.newId("session"));
            session.legs.put(caller, session.id);
            session.legs.put(callee, session.id);
            session.offer = asked.getAsJsonObject("offer").get("sdp").getAsString();
            session.updater = caller;
            session.pending.add(callee);
            sessions.put(session.id, session);
            invite(server, session, callee);
            JsonObject created = new JsonObject();
            created.addProperty("resourceURL", href(caller, session.id));
            return server.json(201, "wrtcsSession", created);
        });

        // The call-control requests on a session: {"callControlRequest":{"type":...}}.
        server.route("PUT", SESSION, request -> {
            Session session = party(sessions, request);
            if (session == null) {
                return missing(server, request);
            }
            JsonObject control = request.json().getAsJsonObject("callControlRequest");
            String user = request.group("user");
            String type = control.get("type").getAsString();
            synchronized (session) {
                if ("transfer".equals(type)) {
                    return transfer(server, sessions, session, user, control);
                }
                if ("ringing".equals(type) && user.equals(session.invited)) {
                    // Only a caller whose offer waits for the answer hears it ring.
                    if (session.updater != null) {
                        event(server, session, session.caller(), "Ringing");
                    }
                } else if ("callAnswer".equals(type) && user.equals(session.invited) && session.offer == null) {
                    // A slow-start accept carries the accepting party's offer; the caller answers it.
                    session.invited = null;
                    session.status = "Connected";
                    offer(server, session, user, control.get("sdp").getAsString());
                } else if ("respondCallUpdate".equals(type) && control.has("statusCode") && session.pending.remove(user)) {
                    // The offer is refused: nobody answers it any more. Its sender is not told (the SDK has
                    // no notification for that; its operation ends when its wait for the answer runs out).
                    session.pending.clear();
                    session.updater = null;
                } else if ("respondCallUpdate".equals(type) && !control.has("statusCode") && "Connected".equals(session.status)) {
                    // The offer asked for by an offer without SDP.
                    offer(server, session, user, control.get("sdp").getAsString());
                } else if ("customParameters".equals(type) && "Connected".equals(session.status)) {
                    session.customParameters = control.getAsJsonArray("customParameters");
                    for (String other : session.others(user)) {
                        JsonObject event = notification(server, session, other);
                        event.addProperty("eventType", "CustomParameters");
                        event.add("x-customParameters", session.customParameters);
                        server.notify("call", other, "wrtcsEventNotification", event);
                    }
                } else if ("updateIceCandidates".equals(type)) {
                    for (String other : session.others(user)) {
                        JsonObject candidates = notification(server, session, other);
                        candidates.add("iceCandidates", control.getAsJsonArray("iceCandidates"));
                        server.notify("call", other, "wrtcsIceNotification", candidates);
                    }
                } else {
                    return server.error(409, "SVC0005", "Session " + session.id + " is " + session.status + ", no " + type + " from " + user);
                }
            }
            return server.json(200, "callControlResponse", control);
        });

        server.route("GET", SESSION, request -> {
            Session session = party(sessions, request);
            if (session == null) {
                return missing(server, request);
            }
            synchronized (session) {
                JsonObject view = new JsonObject();
                view.addProperty("status", session.status);
                view.addProperty("originatorAddress", session.caller());
                if (session.offer != null) {
                    // An offer that waits for its answer in a connected session is an update.
                    view.add(session.pending.isEmpty() || "Ringing".equals(session.status) ? "offer" : "update", sdp(session.offer));
                }
                if (session.answer != null) {
                    view.add("answer", sdp(session.answer));
                }
                if (session.customParameters != null) {
                    view.add("x-customParameters", session.customParameters);
                }
                view.addProperty("resourceURL", request.path);
                return server.json(200, "wrtcsSession", view);
            }
        });

        server.route("PUT", SESSION + "/answer", request -> {
            Session session = party(sessions, request);
            if (session == null) {
                return missing(server, request);
            }
            JsonObject answer = request.json().getAsJsonObject("wrtcsAnswer");
            String user = request.group("user");
            synchronized (session) {
                if (!session.pending.remove(user)) {
                    return server.error(409, "SVC0005", "No offer to answer in session " + session.id);
                }
                session.answer = answer.get("sdp").getAsString();
                if (answer.has("x-customParameters")) {
                    session.customParameters = answer.getAsJsonArray("x-customParameters");
                }
                // The first answer goes to the offering party: an acceptance if it answers an invitation.
                if (session.updater != null) {
                    String type = user.equals(session.invited) ? "wrtcsAcceptanceNotification" : "wrtcsAnswerNotification";
                    session.invited = null;
                    session.status = "Connected";
                    JsonObject relayed = notification(server, session, session.updater);
                    relayed.add("answer", sdp(session.answer));
                    server.notify("call", session.updater, type, relayed);
                    session.updater = null;
                }
            }
            return server.json(200, "wrtcsAnswer", answer);
        });

        server.route("PUT", SESSION + "/update", request -> {
            Session session = party(sessions, request);
            if (session == null) {
                return missing(server, request);
            }
            JsonObject offer = request.json().getAsJsonObject("wrtcsOffer");
            synchronized (session) {
                if (!"Connected".equals(session.status)) {
                    return server.error(409, "SVC0005", "Session " + session.id + " is " + session.status);
                }
                offer(server, session, request.group("user"), offer.get("sdp").getAsString());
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

        // End, reject or cancel: the other parties are told the session ended.
        server.route("DELETE", SESSION, request -> {
            Session session = party(sessions, request);
            if (session == null) {
                return missing(server, request);
            }
            synchronized (session) {
                if (!"Closed".equals(session.status)) {
                    session.status = "Closed";
                    for (String other : session.others(request.group("user"))) {
                        event(server, session, other, "SessionEnded");
                    }
                }
            }
            return server.empty(204);
        });

        server.route("POST", BASE + "(?<user>[^/]+)/turn", request -> server.json(201, "wrtcsTurnCredentials", turn(request.group("user"))));
    }

    /**
     * Moves the transferor's far party to a new session with the target. A blind transfer invites the target
     * without SDP; a consultative one ({"sessionData": the transferor's session with the target}) keeps the
     * target's id, ends that session for the transferor and asks the far party for a new offer. Either way the
     * transferor's leg ends after TransferCompleted.
     */
    private static StubServer.Response transfer(StubServer server, Map<String, Session> sessions, Session session, String user,
            JsonObject control) {
        String target = control.get("address").getAsString().replaceFirst("^sip:", "");
        Session consulted = control.has("sessionData") ? own(sessions, user, control.get("sessionData").getAsString()) : null;
        if (!server.users().containsKey(target) || (control.has("sessionData") && (consulted == null || !consulted.legs.containsKey(target)))) {
            return server.error(404, "SVC0004", "No user or session to transfer to: " + control);
        }
        String far = session.others(user).get(0);
        Session moved = new Session(server.newId("session"));
        moved.legs.put(far, session.legs.get(far));
        moved.legs.put(target, consulted == null ? moved.id : consulted.legs.get(target));
        moved.legs.values().forEach(id -> sessions.put(id, moved));
        if (consulted == null) {
            invite(server, moved, target);
        } else {
            moved.status = "Connected";
            synchronized (consulted) {
                consulted.status = "Closed";
                event(server, consulted, user, "SessionEnded");
            }
            JsonObject slowStart = notification(server, moved, far);
            slowStart.add("offer", sdp(""));
            server.notify("call", far, "wrtcsOfferNotification", slowStart);
        }
        session.status = "Closed";
        event(server, session, user, "TransferCompleted");
        event(server, session, user, "SessionEnded");
        return server.json(200, "callControlResponse", control);
    }

    /**
     * A join of two of the user's sessions: {"callControlRequest":{"type":"join","firstSessionData":...,
     * "secondSessionData":...,"sdp":...}}. One new session holds the user and the other parties of both, who keep
     * their ids; the user's two legs end, and the user's offer goes to the others a moment after the join is
     * answered; the first answer goes back to the user.
     */
    private static StubServer.Response join(StubServer server, Map<String, Session> sessions, StubServer.Request request) {
        JsonObject control = request.json().getAsJsonObject("callControlRequest");
        String user = request.group("user");
        Session first = own(sessions, user, control.get("firstSessionData").getAsString());
        Session second = own(sessions, user, control.get("secondSessionData").getAsString());
        if (!"join".equals(control.get("type").getAsString()) || first == null || second == null || first == second) {
            return server.error(404, "SVC0004", "No sessions to join: " + control);
        }
        Session joined = new Session(server.newId("session"));
        joined.legs.put(user, joined.id);
        joined.status = "Connected";
        for (Session old : List.of(first, second)) {
            synchronized (old) {
                old.others(user).forEach(other -> joined.legs.put(other, old.legs.get(other)));
                old.status = "Closed";
                event(server, old, user, "SessionEnded");
            }
        }
        joined.legs.values().forEach(id -> sessions.put(id, joined));
        String sdp = control.get("sdp").getAsString();
        CompletableFuture.delayedExecutor(JOIN_SETUP_MILLIS, TimeUnit.MILLISECONDS).execute(() -> {
            synchronized (joined) {
                offer(server, joined, user, sdp);
            }
        });
        JsonObject response = new JsonObject();
        response.addProperty("sessionData", joined.id);
        return server.json(200, "callControlResponse", response);
    }

    /** The session the path names if it is the token user's own id for one, else null. */
    private static Session party(Map<String, Session> sessions, StubServer.Request request) {
        return own(sessions, request.group("user"), request.group("sid"));
    }

    private static Session own(Map<String, Session> sessions, String user, String sessionId) {
        Session session = sessions.get(sessionId);
        return session != null && sessionId.equals(session.legs.get(user)) ? session : null;
    }

    private static StubServer.Response missing(StubServer server, StubServer.Request request) {
        return server.error(404, "SVC0004", "No session " + request.group("sid") + " for " + request.group("user"));
    }

    private static String href(String user, String sessionId) {
        return BASE + user + "/sessions/" + sessionId;
    }

    /** The offerer's new offer goes to every other party, each of which answers it. */
    private static void offer(StubServer server, Session session, String from, String sdp) {
        session.offer = sdp;
        session.updater = from;
        session.pending.clear();
        session.pending.addAll(session.others(from));
        for (String other : session.others(from)) {
            JsonObject relayed = notification(server, session, other);
            relayed.add("offer", sdp(sdp));
            server.notify("call", other, "wrtcsOfferNotification", relayed);
        }
    }

    /** Invites the party with the session's offer, or without SDP when the session has none yet. */
    private static void invite(StubServer server, Session session, String to) {
        String from = session.caller();
        JsonObject invitation = notification(server, session, to);
        invitation.add("offer", sdp(session.offer == null ? "" : session.offer));
        invitation.addProperty("originatorAddress", from);
        invitation.addProperty("originatorName", server.users().get(from));
        invitation.addProperty("tParticipantAddress", to);
        invitation.addProperty("tParticipantName", server.users().get(to));
        invitation.add("wrtcsTurnCredentials", turn(to));
        session.invited = to;
        server.notify("call", to, "wrtcsSessionInvitationNotification", invitation);
    }

    /** The common part of a call notification to one party: a new id, the party's session link and the time. */
    private static JsonObject notification(StubServer server, Session session, String to) {
        JsonObject link = new JsonObject();
        link.addProperty("rel", "session");
        link.addProperty("href", href(to, session.legs.get(to)));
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
