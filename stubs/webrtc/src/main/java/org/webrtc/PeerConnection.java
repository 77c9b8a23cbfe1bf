// Stand-in for the WebRTC Android library's PeerConnection, written for this SDK's tests (no media flows).
// Every callback (Observer, SdpObserver, StatsObserver) is delivered on the factory's stand-in signaling thread,
// never inline, and nothing is delivered after dispose(). Offers and answers are CRLF SDP text built from the
// local streams' tracks and the constraints. The first local description is set without candidates, which are
// gathered a moment later (as the network is probed); later ones get theirs at once. ICE "connects" once both
// descriptions are set and a remote candidate is known, from the remote description or addIceCandidate.
package org.webrtc;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the peer connection in Java on an Executor, unlike the library, which negotiates natively
 * over real network interfaces: no configuration, ICE server or policy is ever read, ICE goes
 * CHECKING then CONNECTED and no further, and onAddTrack, onRemoveStream, onIceCandidatesRemoved,
 * onIceConnectionReceivingChange and onDataChannel are never called.
 */
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private static final String AUDIO = "audio";
    private static final String VIDEO = "video";
    private static final String CRLF = "\r\n";
    private static final String ADDRESS = "127.0.0.1";
    // Codecs put in offers: {payload type, rtpmap encoding, fmtp parameters or null}.
    private static final String[] OFFER_AUDIO_CODEC = {"111", "opus/48000/2", "minptime=10;useinbandfec=1"};
    /**
     * Offers carry one codec per kind, opus for audio and VP8 for video, where the library offers
     * its full lists of supported audio and video codecs.
     */
    private static final String[] OFFER_VIDEO_CODEC = {"96", "VP8/90000", null};
    // Encodings an answer accepts from a remote offer.
    private static final List<String> AUDIO_ENCODINGS = List.of("opus", "g722", "pcmu", "pcma", "telephone-event");
    private static final List<String> VIDEO_ENCODINGS = List.of("vp8", "vp9", "h264");
    private static final Pattern ICE_UFRAG = Pattern.compile("a=ice-ufrag:(\\S+)");
    private static final long FIRST_GATHERING_MILLIS = 50;

    private final Executor signalingThread;
    private final Observer observer;
    private final boolean dtls;
    private final long sessionId = ThreadLocalRandom.current().nextLong(1_000_000_000_000_000_000L, Long.MAX_VALUE);
    private final int basePort = 2 * ThreadLocalRandom.current().nextInt(10_000, 30_000);
    private final String fingerprint = randomFingerprint();
    private final String cryptoKey = randomBase64(30);
    private final String cname = randomHex(16);

    // Guarded by this; changed on the signaling thread.
    private RTCConfiguration configuration;
    private int sessionVersion;
    private String iceUfrag;
    private String icePwd;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final Map<MediaStreamTrack, RtpSender> senders = new LinkedHashMap<>();
    private final Map<MediaStreamTrack, Long> ssrcs = new HashMap<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private MediaStream remoteStream;
    private final List<MediaStreamTrack> remoteTracks = new ArrayList<>();
    private boolean gathered;
    private boolean remoteCandidateAdded;
    private boolean iceConnected;
    private long iceConnectedAtMillis;

    private volatile boolean disposed;

    PeerConnection(Executor signalingThread, RTCConfiguration configuration, MediaConstraints constraints, Observer observer) {
        this.signalingThread = signalingThread;
        this.configuration = configuration;
        this.observer = observer;
        this.dtls = !"false".equalsIgnoreCase(MediaConstraints.find(constraints, "DtlsSrtpKeyAgreement"));
        newIceCredentials();
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public synchronized SignalingState signalingState() {
        return signalingState;
    }

    /**
     * Always returns true and only stores the object, which nothing in this stub reads; the
     * library applies the configuration natively and can return false when it cannot.
     */
    public synchronized boolean setConfiguration(RTCConfiguration config) {
        configuration = config;
        return true;
    }

    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(() -> {
            final SessionDescription offer;
            synchronized (this) {
                offer = new SessionDescription(SessionDescription.Type.OFFER, buildOffer(constraints));
            }
            deliver(() -> sdpObserver.onCreateSuccess(offer));
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(() -> {
            final SessionDescription answer;
            final SignalingState state;
            synchronized (this) {
                state = signalingState;
                boolean canAnswer = state == SignalingState.HAVE_REMOTE_OFFER || state == SignalingState.HAVE_LOCAL_PRANSWER;
                answer = canAnswer ? new SessionDescription(SessionDescription.Type.ANSWER, buildAnswer(remoteDescription.description)) : null;
            }
            if (answer == null) {
                deliver(() -> sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is in a wrong state: " + state));
            } else {
                deliver(() -> sdpObserver.onCreateSuccess(answer));
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> applyDescription(true, sdpObserver, sdp));
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> applyDescription(false, sdpObserver, sdp));
    }

    public boolean addStream(MediaStream stream) {
        synchronized (this) {
            if (disposed || stream == null || localStreams.contains(stream)) {
                return false;
            }
            localStreams.add(stream);
        }
        post(() -> deliver(observer::onRenegotiationNeeded));
        return true;
    }

    public void removeStream(MediaStream stream) {
        boolean removed;
        synchronized (this) {
            removed = localStreams.remove(stream);
        }
        if (removed) {
            post(() -> deliver(observer::onRenegotiationNeeded));
        }
    }

    /**
     * The candidate text is neither parsed nor checked, so any non-null candidate is accepted once
     * a remote description exists; the library rejects a candidate it cannot parse and returns
     * false.
     */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (disposed || candidate == null || remoteDescription == null) {
            return false;
        }
        remoteCandidateAdded = true;
        post(this::connectIceOnce);
        return true;
    }

    // One RtpSender per track of the added streams, including tracks added to a stream after addStream.
    public synchronized List<RtpSender> getSenders() {
        Map<MediaStreamTrack, RtpSender> current = new LinkedHashMap<>();
        for (MediaStreamTrack track : localTracks(null)) {
            RtpSender sender = senders.get(track);
            current.put(track, sender != null ? sender : new RtpSender(track));
        }
        senders.clear();
        senders.putAll(current);
        return new ArrayList<>(current.values());
    }

    /**
     * The track argument is ignored and reports for every local and remote track come back,
     * whereas the library limits legacy stats to the given track when one is passed.
     */
    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        if (disposed) {
            return false;
        }
        post(() -> {
            final StatsReport[] reports;
            synchronized (this) {
                reports = buildStats();
            }
            deliver(() -> statsObserver.onComplete(reports));
        });
        return true;
    }

    /**
     * The library closes the connection and disposes each added local MediaStream here; this stub
     * only marks itself disposed, sets CLOSED and forgets the streams without disposing them.
     */
    public void dispose() {
        disposed = true;
        synchronized (this) {
            signalingState = SignalingState.CLOSED;
            localStreams.clear();
            senders.clear();
        }
    }

    // ---- signaling-thread work ----

    private void applyDescription(boolean local, final SdpObserver sdpObserver, SessionDescription sdp) {
        String error = null;
        SignalingState changedTo = null;
        MediaStream addedStream = null;
        Runnable videoChange = null;
        List<IceCandidate> candidates = null;
        boolean firstGathering = false;
        synchronized (this) {
            SignalingState next = sdp == null || sdp.type == null ? null : nextSignalingState(local, sdp.type);
            if (sdp == null || sdp.description == null || !sdp.description.contains("m=")) {
                error = "SessionDescription is missing or has no media section.";
            } else if (next == null) {
                error = "Failed to set " + (local ? "local " : "remote ") + sdp.type + " sdp: Called in wrong state: " + signalingState;
            } else {
                if (local) {
                    localDescription = sdp;
                    if (gathered) {
                        candidates = addCandidates();
                    } else {
                        gathered = true;
                        firstGathering = true;
                    }
                } else {
                    if (sdp.type == SessionDescription.Type.OFFER && remoteDescription != null
                            && !iceUfragOf(remoteDescription.description).equals(iceUfragOf(sdp.description))) {
                        newIceCredentials();
                    }
                    remoteDescription = sdp;
                    addedStream = updateRemoteStream(sdp.description);
                    videoChange = addedStream == null ? changeRemoteVideo(sdp.description) : null;
                }
                if (next != signalingState) {
                    signalingState = next;
                    changedTo = next;
                }
            }
        }
        if (error != null) {
            final String message = error;
            deliver(() -> sdpObserver.onSetFailure(message));
            return;
        }
        if (changedTo != null) {
            final SignalingState state = changedTo;
            deliver(() -> observer.onSignalingChange(state));
        }
        if (addedStream != null) {
            final MediaStream stream = addedStream;
            deliver(() -> observer.onAddStream(stream));
        }
        if (videoChange != null) {
            deliver(videoChange);
        }
        deliver(sdpObserver::onSetSuccess);
        if (candidates != null) {
            announce(candidates);
        }
        if (firstGathering) {
            CompletableFuture.delayedExecutor(FIRST_GATHERING_MILLIS, TimeUnit.MILLISECONDS).execute(() -> post(() -> announce(addCandidates())));
        }
        connectIceOnce();
    }

    // Offer/answer state machine; null when the description cannot be set in the current state.
    private SignalingState nextSignalingState(boolean local, SessionDescription.Type type) {
        SignalingState ownOffer = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        SignalingState otherOffer = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        SignalingState ownPranswer = local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER;
        boolean answering = signalingState == otherOffer || signalingState == ownPranswer;
        switch (type) {
            case OFFER:
                return signalingState == SignalingState.STABLE || signalingState == ownOffer ? ownOffer : null;
            case PRANSWER:
                return answering ? ownPranswer : null;
            default:
                return answering ? SignalingState.STABLE : null;
        }
    }

    // A remote stream is announced once, on the first remote SDP with m=audio.
    private MediaStream updateRemoteStream(String sdp) {
        // The stream id is fixed, msid lines in the remote SDP are ignored, and a description
        // without an audio m-line gets no stream; the library names remote streams from their
        // msid.
        if (remoteStream != null || parseSections(sdp).stream().noneMatch(section -> AUDIO.equals(section.kind))) {
            return null;
        }
        remoteStream = new MediaStream("remote-stream");
        AudioTrack audioTrack = new AudioTrack("remote-audio");
        remoteStream.addTrack(audioTrack);
        remoteTracks.add(audioTrack);
        if (sendsVideo(sdp)) {
            VideoTrack videoTrack = new VideoTrack("remote-video");
            remoteStream.addTrack(videoTrack);
            remoteTracks.add(videoTrack);
        }
        return remoteStream;
    }

    // On the announced stream, a remote that starts or stops sending video gets its video track added or
    // removed; the returned task tells the stream's observer.
    private Runnable changeRemoteVideo(String sdp) {
        VideoTrack had = (VideoTrack) remoteTracks.stream().filter(track -> track instanceof VideoTrack).findFirst().orElse(null);
        final MediaStream stream = remoteStream;
        if (stream == null || sendsVideo(sdp) == (had != null)) {
            return null;
        }
        final VideoTrack track = had != null ? had : new VideoTrack("remote-video");
        if (had != null) {
            remoteTracks.remove(track);
            stream.removeTrack(track);
        } else {
            remoteTracks.add(track);
            stream.addTrack(track);
        }
        return () -> stream.videoTrackChanged(track, had == null);
    }

    private boolean sendsVideo(String sdp) {
        return parseSections(sdp).stream().anyMatch(section -> VIDEO.equals(section.kind) && section.port != 0 && section.sends());
    }

    // One host candidate per active m-line, also written into the stored local description.
    private List<IceCandidate> addCandidates() {
        final List<IceCandidate> candidates = new ArrayList<>();
        synchronized (this) {
            String[] parts = splitSections(localDescription.description);
            StringBuilder text = new StringBuilder(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                Section section = new Section(parts[i], null);
                text.append(parts[i]);
                if (section.port == 0) {
                    continue;
                }
                // Every candidate is the same loopback host candidate on the m-line's own port,
                // with a fixed foundation and priority; no server-reflexive or relay candidates
                // are gathered from ICE servers as in the library.
                IceCandidate candidate = new IceCandidate(section.mid != null ? section.mid : section.kind, i - 1,
                        "candidate:1 1 udp 2122260223 " + ADDRESS + " " + section.port + " typ host");
                candidates.add(candidate);
                if (!parts[i].contains("a=candidate:")) {
                    String eol = parts[i].contains(CRLF) ? CRLF : "\n";
                    text.append(parts[i].endsWith("\n") ? "" : eol).append("a=").append(candidate.sdp).append(eol);
                }
            }
            localDescription = new SessionDescription(localDescription.type, text.toString());
        }
        return candidates;
    }

    private void announce(List<IceCandidate> candidates) {
        deliver(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING));
        for (final IceCandidate candidate : candidates) {
            deliver(() -> observer.onIceCandidate(candidate));
        }
        deliver(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
    }

    private void connectIceOnce() {
        synchronized (this) {
            if (iceConnected || localDescription == null || remoteDescription == null
                    || !(remoteCandidateAdded || remoteDescription.description.contains("a=candidate:"))) {
                return;
            }
            iceConnected = true;
            iceConnectedAtMillis = System.currentTimeMillis();
        }
        deliver(() -> observer.onIceConnectionChange(IceConnectionState.CHECKING));
        deliver(() -> observer.onIceConnectionChange(IceConnectionState.CONNECTED));
    }

    private void post(final Runnable task) {
        if (disposed) {
            return;
        }
        try {
            signalingThread.execute(() -> {
                if (!disposed) {
                    task.run();
                }
            });
        } catch (RejectedExecutionException e) {
            // The factory was disposed: nothing more is delivered.
        }
    }

    // Runs one callback unless disposed; an exception goes to the thread's handler and later callbacks still run.
    private void deliver(Runnable callback) {
        if (disposed) {
            return;
        }
        try {
            callback.run();
        } catch (RuntimeException e) {
            Thread thread = Thread.currentThread();
            thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
        }
    }

    // ---- SDP text ----

    private String buildOffer(MediaConstraints constraints) {
        if ("true".equalsIgnoreCase(MediaConstraints.find(constraints, "IceRestart"))) {
            newIceCredentials();
        }
        String receiveAudio = MediaConstraints.find(constraints, "OfferToReceiveAudio");
        String receiveVideo = MediaConstraints.find(constraints, "OfferToReceiveVideo");
        boolean sendVideo = !localTracks(VIDEO).isEmpty();
        boolean recvAudio = !"false".equalsIgnoreCase(receiveAudio);
        boolean recvVideo = receiveVideo == null ? sendVideo : "true".equalsIgnoreCase(receiveVideo);
        String proto = dtls ? "UDP/TLS/RTP/SAVPF" : "RTP/SAVPF";

        // m-lines already negotiated keep their kind, order and mid; audio is always offered,
        // video when a video track is sent or video is to be received.
        SessionDescription current = localDescription != null ? localDescription : remoteDescription;
        List<Section> sections = current == null ? new ArrayList<>() : parseSections(current.description);
        boolean hasAudio = sections.stream().anyMatch(section -> AUDIO.equals(section.kind));
        boolean hasVideo = sections.stream().anyMatch(section -> VIDEO.equals(section.kind));
        if (!hasAudio) {
            sections.add(new Section("m=audio 0 " + proto + " " + OFFER_AUDIO_CODEC[0], null));
        }
        if (!hasVideo && (sendVideo || recvVideo)) {
            sections.add(new Section("m=video 0 " + proto + " " + OFFER_VIDEO_CODEC[0], null));
        }

        StringBuilder sdp = sessionLevel();
        boolean audioDone = false;
        boolean videoDone = false;
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            String mid = section.mid != null ? section.mid : section.kind;
            if (AUDIO.equals(section.kind) && !audioDone) {
                audioDone = true;
                appendMedia(sdp, AUDIO, mid, i, proto, List.<String[]>of(OFFER_AUDIO_CODEC), true, recvAudio, "actpass");
            } else if (VIDEO.equals(section.kind) && !videoDone) {
                videoDone = true;
                appendMedia(sdp, VIDEO, mid, i, proto, List.<String[]>of(OFFER_VIDEO_CODEC), true, recvVideo, "actpass");
            } else {
                appendRejected(sdp, section, mid);
            }
        }
        return sdp.toString();
    }

    // Mirrors the offer's m-lines and answers each direction; a kind with no local track is not sent.
    private String buildAnswer(String offer) {
        StringBuilder sdp = sessionLevel();
        List<Section> sections = parseSections(offer);
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            String mid = section.mid != null ? section.mid : section.kind;
            List<String[]> codecs = section.port == 0 ? new ArrayList<>() : section.supportedCodecs();
            if (codecs.isEmpty()) {
                appendRejected(sdp, section, mid);
            } else {
                String setup = "active".equals(section.setup) ? "passive" : "active";
                appendMedia(sdp, section.kind, mid, i, section.proto, codecs, section.receives(), section.sends(), setup);
            }
        }
        return sdp.toString();
    }

    /**
     * No a=group:BUNDLE line is written whatever the bundlePolicy, while the library puts one into
     * offers under its default BALANCED policy.
     */
    private StringBuilder sessionLevel() {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0").append(CRLF);
        sdp.append("o=- ").append(sessionId).append(' ').append(++sessionVersion).append(" IN IP4 ").append(ADDRESS).append(CRLF);
        sdp.append("s=-").append(CRLF);
        sdp.append("t=0 0").append(CRLF);
        sdp.append("a=msid-semantic: WMS");
        for (MediaStream stream : localStreams) {
            sdp.append(' ').append(stream.label);
        }
        return sdp.append(CRLF);
    }

    // Sends when the other side may receive and a local track of this kind exists (enabled or not).
    private void appendMedia(StringBuilder sdp, String kind, String mid, int index, String proto, List<String[]> codecs,
            boolean peerReceives, boolean receive, String setup) {
        List<MediaStreamTrack> tracks = localTracks(kind);
        boolean send = peerReceives && !tracks.isEmpty();
        int port = basePort + 2 * index;
        StringBuilder payloadTypes = new StringBuilder();
        for (String[] codec : codecs) {
            payloadTypes.append(' ').append(codec[0]);
        }
        sdp.append("m=").append(kind).append(' ').append(port).append(' ').append(proto).append(payloadTypes).append(CRLF);
        sdp.append("c=IN IP4 ").append(ADDRESS).append(CRLF);
        sdp.append("a=ice-ufrag:").append(iceUfrag).append(CRLF);
        sdp.append("a=ice-pwd:").append(icePwd).append(CRLF);
        if (dtls) {
            sdp.append("a=fingerprint:sha-256 ").append(fingerprint).append(CRLF);
            sdp.append("a=setup:").append(setup).append(CRLF);
        }
        sdp.append("a=mid:").append(mid).append(CRLF);
        sdp.append("a=").append(direction(send, receive)).append(CRLF);
        sdp.append("a=rtcp-mux").append(CRLF);
        for (String[] codec : codecs) {
            sdp.append("a=rtpmap:").append(codec[0]).append(' ').append(codec[1]).append(CRLF);
            if (codec[2] != null) {
                sdp.append("a=fmtp:").append(codec[0]).append(' ').append(codec[2]).append(CRLF);
            }
        }
        if (!dtls) {
            sdp.append("a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:").append(cryptoKey).append(CRLF);
        }
        if (send) {
            for (MediaStream stream : localStreams) {
                for (MediaStreamTrack track : tracksOf(stream, kind)) {
                    long ssrc = ssrcOf(track);
                    sdp.append("a=ssrc:").append(ssrc).append(" cname:").append(cname).append(CRLF);
                    sdp.append("a=ssrc:").append(ssrc).append(" msid:").append(stream.label).append(' ').append(track.id()).append(CRLF);
                }
            }
        }
    }

    private static void appendRejected(StringBuilder sdp, Section section, String mid) {
        sdp.append("m=").append(section.kind).append(" 0 ").append(section.proto).append(' ').append(String.join(" ", section.formats)).append(CRLF);
        sdp.append("c=IN IP4 ").append(ADDRESS).append(CRLF);
        sdp.append("a=mid:").append(mid).append(CRLF);
        sdp.append("a=inactive").append(CRLF);
    }

    private static String direction(boolean send, boolean receive) {
        return send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
    }

    // Splits SDP text into the session part and one part per m= section, line ends kept.
    private static String[] splitSections(String sdp) {
        String[] parts = sdp.split("(?<=\n)(?=m=)");
        if (parts[0].startsWith("m=")) {
            String[] withSession = new String[parts.length + 1];
            withSession[0] = "";
            System.arraycopy(parts, 0, withSession, 1, parts.length);
            return withSession;
        }
        return parts;
    }

    private static List<Section> parseSections(String sdp) {
        String[] parts = splitSections(sdp);
        String sessionDirection = new Section(parts[0], "sendrecv").direction;
        List<Section> sections = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            sections.add(new Section(parts[i], sessionDirection));
        }
        return sections;
    }

    private static String iceUfragOf(String sdp) {
        Matcher matcher = ICE_UFRAG.matcher(sdp);
        return matcher.find() ? matcher.group(1) : "";
    }

    // One m= section of SDP text (or the session part, which has no m= line).
    private static final class Section {
        String kind;
        int port;
        String proto;
        final List<String> formats = new ArrayList<>();
        String mid;
        String direction;
        String setup;
        final Map<String, String> rtpmaps = new HashMap<>();
        final Map<String, String> fmtps = new HashMap<>();

        Section(String text, String defaultDirection) {
            direction = defaultDirection;
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                if (line.startsWith("m=")) {
                    String[] fields = line.substring(2).split("\\s+");
                    kind = fields[0];
                    port = fields.length > 1 ? parsePort(fields[1]) : 0;
                    proto = fields.length > 2 ? fields[2] : "RTP/AVP";
                    for (int i = 3; i < fields.length; i++) {
                        formats.add(fields[i]);
                    }
                } else if (line.startsWith("a=mid:")) {
                    mid = line.substring(6);
                } else if (line.startsWith("a=setup:")) {
                    setup = line.substring(8);
                } else if (line.startsWith("a=rtpmap:") && line.indexOf(' ') > 0) {
                    rtpmaps.put(line.substring(9, line.indexOf(' ')), line.substring(line.indexOf(' ') + 1).trim());
                } else if (line.startsWith("a=fmtp:") && line.indexOf(' ') > 0) {
                    fmtps.put(line.substring(7, line.indexOf(' ')), line.substring(line.indexOf(' ') + 1).trim());
                } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                    direction = line.substring(2);
                }
            }
        }

        boolean sends() {
            return "sendrecv".equals(direction) || "sendonly".equals(direction);
        }

        boolean receives() {
            return "sendrecv".equals(direction) || "recvonly".equals(direction);
        }

        // The offered codecs this side can use, in offer order: {payload type, encoding, fmtp or null}.
        List<String[]> supportedCodecs() {
            List<String> known = AUDIO.equals(kind) ? AUDIO_ENCODINGS : VIDEO.equals(kind) ? VIDEO_ENCODINGS : List.of();
            List<String[]> codecs = new ArrayList<>();
            for (String payloadType : formats) {
                String encoding = rtpmaps.getOrDefault(payloadType, staticEncoding(payloadType));
                if (encoding != null && known.contains(encoding.split("/")[0].toLowerCase())) {
                    codecs.add(new String[] {payloadType, encoding, fmtps.get(payloadType)});
                }
            }
            return codecs;
        }

        private static String staticEncoding(String payloadType) {
            switch (payloadType) {
                case "0":
                    return "PCMU/8000";
                case "8":
                    return "PCMA/8000";
                case "9":
                    return "G722/8000";
                default:
                    return null;
            }
        }

        private static int parsePort(String field) {
            try {
                return Integer.parseInt(field.split("/")[0]);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    // ---- tracks, stats, random values ----

    // Tracks of the local streams, of one kind or (kind null) all.
    private List<MediaStreamTrack> localTracks(String kind) {
        List<MediaStreamTrack> tracks = new ArrayList<>();
        for (MediaStream stream : localStreams) {
            if (kind == null || AUDIO.equals(kind)) {
                tracks.addAll(tracksOf(stream, AUDIO));
            }
            if (kind == null || VIDEO.equals(kind)) {
                tracks.addAll(tracksOf(stream, VIDEO));
            }
        }
        return tracks;
    }

    private static List<MediaStreamTrack> tracksOf(MediaStream stream, String kind) {
        return new ArrayList<>(AUDIO.equals(kind) ? stream.audioTracks : stream.videoTracks);
    }

    private long ssrcOf(MediaStreamTrack track) {
        return ssrcs.computeIfAbsent(track, key -> ThreadLocalRandom.current().nextLong(1, 0xFFFFFFFFL));
    }

    // Legacy stats: one "ssrc" report per sender and per remote track, and one "googCandidatePair".
    // Byte counts grow with the time since ICE connected (about 32 kbit/s audio, 480 kbit/s video).
    private StatsReport[] buildStats() {
        double now = System.currentTimeMillis();
        long elapsed = iceConnected ? System.currentTimeMillis() - iceConnectedAtMillis : 0;
        List<StatsReport> reports = new ArrayList<>();
        long bytesSent = 0;
        long bytesReceived = 0;
        for (MediaStreamTrack track : localTracks(null)) {
            long bytes = bytesFor(track, elapsed);
            bytesSent += bytes;
            reports.add(ssrcReport(track, "send", bytes, now));
        }
        for (MediaStreamTrack track : remoteTracks) {
            long bytes = bytesFor(track, elapsed);
            bytesReceived += bytes;
            reports.add(ssrcReport(track, "recv", bytes, now));
        }
        int remotePort = remoteDescription == null ? 0
                : parseSections(remoteDescription.description).stream().mapToInt(section -> section.port).findFirst().orElse(0);
        reports.add(new StatsReport("Conn-audio-1-0", "googCandidatePair", now, new StatsReport.Value[] {
            new StatsReport.Value("googActiveConnection", String.valueOf(iceConnected)),
            new StatsReport.Value("googLocalAddress", ADDRESS + ":" + basePort),
            new StatsReport.Value("googRemoteAddress", ADDRESS + ":" + remotePort),
            new StatsReport.Value("googTransportType", "udp"),
            new StatsReport.Value("googRtt", "1"),
            new StatsReport.Value("bytesSent", String.valueOf(bytesSent)),
            new StatsReport.Value("bytesReceived", String.valueOf(bytesReceived)),
        }));
        return reports.toArray(new StatsReport[0]);
    }

    private static long bytesFor(MediaStreamTrack track, long elapsedMillis) {
        return elapsedMillis * (track instanceof AudioTrack ? 4 : 60);
    }

    private StatsReport ssrcReport(MediaStreamTrack track, String direction, long bytes, double now) {
        boolean audio = track instanceof AudioTrack;
        long packets = bytes / (audio ? 80 : 600);
        String ssrc = String.valueOf(ssrcOf(track));
        boolean send = "send".equals(direction);
        return new StatsReport("ssrc_" + ssrc + "_" + direction, "ssrc", now, new StatsReport.Value[] {
            new StatsReport.Value("ssrc", ssrc),
            new StatsReport.Value("mediaType", track.kind()),
            new StatsReport.Value("googTrackId", track.id()),
            new StatsReport.Value("googCodecName", audio ? "opus" : "VP8"),
            new StatsReport.Value(send ? "bytesSent" : "bytesReceived", String.valueOf(bytes)),
            new StatsReport.Value(send ? "packetsSent" : "packetsReceived", String.valueOf(packets)),
            new StatsReport.Value("packetsLost", "0"),
        });
    }

    private void newIceCredentials() {
        iceUfrag = randomHex(8);
        icePwd = randomHex(24);
    }

    private static String randomHex(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(Character.forDigit(ThreadLocalRandom.current().nextInt(16), 16));
        }
        return text.toString();
    }

    private static String randomBase64(int byteCount) {
        byte[] bytes = new byte[byteCount];
        ThreadLocalRandom.current().nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String randomFingerprint() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            text.append(i == 0 ? "" : ":").append(String.format("%02X", ThreadLocalRandom.current().nextInt(256)));
        }
        return text.toString();
    }
}
