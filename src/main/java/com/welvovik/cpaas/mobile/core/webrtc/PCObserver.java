/*
 * Receives PeerConnection events for a WebRTCCall and re-dispatches them onto the WebRTC
 * dispatcher thread. It reports ICE milestones to the call interface and decides when non-trickle
 * ICE collection is finished. waitUntilICEGatheringComplete registers a one-shot completion that
 * completeICECollection fires. That happens on a COMPLETE gathering state, on a relay candidate,
 * or on a timer, and only the first of these counts. setWebRTCCall must be called before events
 * arrive. A CLOSED ICE connection detaches the call, so later events have nothing to report to.
 */
package com.welvovik.cpaas.mobile.core.webrtc;

import android.os.Handler;

import com.welvovik.cpaas.mobile.core.webrtc.utils.Utils;
import com.welvovik.cpaas.mobile.core.webrtc.utils.WebRTCThreadDispatcher;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.webrtc.ICEServers;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

class PCObserver implements PeerConnection.Observer {
    protected String TAG = "WebRTC.PCObserver";

    protected WebRTCCall webRTCCall;
    /**
     * One-shot callback, cleared after it fires so that later completion attempts report nothing.
     */
    private ICEGatheringCompletionInterface iceGatheringCompletion = null;

    protected WebRTCThreadDispatcher threadDispatcher;

    /**
     * Written on the callback thread before dispatch, so getICeGatheringState returns the newest
     * state even before the dispatched task runs.
     */
    private PeerConnection.IceGatheringState iceGatheringState = PeerConnection.IceGatheringState.NEW;

    /**
     * Set only after a half-timeout relay check fails and cleared on completion. While it is set,
     * each new candidate is tested for being a relay candidate.
     */
    private boolean sendAfterGatheringFirstRelay;
    /**
     * Holds the timeout runnables, which completeICECollection cancels all at once.
     */
    private Handler iceCollectionHandler;
    /**
     * Last ICE state reported through additionalInfo, so that connected and disconnected are each
     * reported only on a change between them.
     */
    private PeerConnection.IceConnectionState updatedICEConnectionState = null;



    /**
     * The no-argument Handler binds to the current thread's Looper, so this constructor must run
     * on a thread that has one.
     */
    protected PCObserver() {
        this.threadDispatcher = WebRTCThreadDispatcher.getInstance();
        this.sendAfterGatheringFirstRelay = false;
        this.iceCollectionHandler = new Handler();
    }

    /**
     * When the configured timeout in seconds is positive, schedules the first check at half of it.
     * For a timeout of 10 this posts iceTimeout after 5000 ms. With a zero or negative timeout,
     * only a COMPLETE gathering state finishes collection.
     */
    protected void waitUntilICEGatheringComplete(final ICEGatheringCompletionInterface completion) {
        iceGatheringCompletion = completion;
        if (Configuration.getInstance().getICECollectionTimeout() > 0 ) {
            iceCollectionHandler.postDelayed(new Runnable() {
                public void run() {
                    iceTimeout();
                }
            }, (Configuration.getInstance().getICECollectionTimeout() * 1000) / 2);
        }
    }

    /**
     * Runs at the half-timeout on the handler's thread. With no turn: or turns: server configured,
     * no relay can arrive, so it finishes at once as iceNoRelay. If a relay line is already in the
     * local SDP, it finishes as iceOneRelay. Otherwise it waits up to another half-timeout for a
     * relay candidate (5000 ms more of a 10-second timeout) before finishing as iceNoRelay.
     */
    private void iceTimeout() {
        // The call may already have been detached by a CLOSED ICE state.
        if (webRTCCall == null) {
            return;
        }
        boolean turnConfigured = false;
        for (ICEServers.ICEServer server : Configuration.getInstance().getICEServers().getIceServers()) {
            if (server.getUrl().startsWith("turn:") || server.getUrl().startsWith("turns:") ) {
                turnConfigured = true;
                break;
            }
        }

        if (!turnConfigured) {
            this.completeICECollection("iceNoRelay", System.currentTimeMillis());
        } else {

            if (Utils.isSdpHasRelayLine(webRTCCall.getLocalDescription().description)) {
                this.completeICECollection("iceOneRelay", System.currentTimeMillis());
            } else {
               // Set flag to complete on the first relay candidate from the ICE candidate event, if it comes
                this.sendAfterGatheringFirstRelay = true;
                iceCollectionHandler.postDelayed(new Runnable() {
                    public void run() {
                        completeICECollection("iceNoRelay", System.currentTimeMillis() );
                    }
                }, (Configuration.getInstance().getICECollectionTimeout() * 1000) / 2);
            }
        }
    }

    /**
     * Runs on the dispatcher so it is serialised with the event handlers. Clearing the flag and
     * every pending handler callback stops the other completion paths. The null check and reset of
     * the callback make later calls, such as iceNormal arriving after a timeout, report nothing.
     */
    private void completeICECollection(final String completionType, final long time) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                sendAfterGatheringFirstRelay = false;
                if (iceCollectionHandler != null) {
                    iceCollectionHandler.removeCallbacksAndMessages(null);
                }
                if (iceGatheringCompletion != null && webRTCCall != null) {
                    // Reports the reason and the event time captured by the caller before the
                    // callback fires.
                    webRTCCall.getWebRTCCallInterface().additionalInfo("iceTimeout", completionType, time);
                    iceGatheringCompletion.onFinished();

                    iceGatheringCompletion = null;
                }
            }
        });
    }

    protected PeerConnection.IceGatheringState getICeGatheringState() {
            return iceGatheringState;
    }

    // PeerConnection delegates
    @Override
    public void onIceCandidate(final IceCandidate candidate) {

        // The timestamp is taken on arrival, before dispatch, so reported times exclude any
        // queueing delay.
        final long time = System.currentTimeMillis();
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, TAG, "ICE Candidate obtained: " + candidate);

                // Outside the relay-waiting window, candidates are only logged here.
                if (sendAfterGatheringFirstRelay && webRTCCall != null) {
                    // Add candidate line to the local description and check if it is relay candidate
                    String sdpWithNewIceCandidate = webRTCCall.getLocalDescription().description.
                            replaceAll("a=mid:" + candidate.sdpMid + "\r\\n",
                                    "a=mid:" + candidate.sdpMid + "\\r\\n" + candidate.sdp + "\\r\\n" );
                    // A relay hit ends collection early as iceOneRelay, which also cancels the
                    // pending fallback timer.
                    if (Utils.isSdpHasRelayLine(sdpWithNewIceCandidate)){
                        completeICECollection("iceOneRelay", time);
                    }
                }

            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] iceCandidates) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                for (IceCandidate iceCandidate: iceCandidates) {
                    LogManager.log(LogLevel.INFO, TAG, "Ice candiate removed: " + iceCandidate);
                }
            }
        });
    }

    @Override
    public void onSignalingChange(final PeerConnection.SignalingState newState) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, TAG, "Signaling State Changed to " + newState );
            }
        });
    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
        final long time = System.currentTimeMillis();
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, TAG, "Ice Connection State Changed to " + newState );
                if (webRTCCall == null) {
                    return;
                }

                // Only changes between CONNECTED and DISCONNECTED are reported as extra info. For
                // the sequence CONNECTED, COMPLETED, CONNECTED, just one iceConnected is sent.
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    if (updatedICEConnectionState != PeerConnection.IceConnectionState.CONNECTED) {
                        updatedICEConnectionState = PeerConnection.IceConnectionState.CONNECTED;
                        webRTCCall.getWebRTCCallInterface().additionalInfo("iceState", "iceConnected", time);
                    }
                } else {
                    if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                        if (updatedICEConnectionState != PeerConnection.IceConnectionState.DISCONNECTED) {
                            updatedICEConnectionState = PeerConnection.IceConnectionState.DISCONNECTED;
                            webRTCCall.getWebRTCCallInterface().additionalInfo("iceState", "iceDisconnected", time);
                        }
                    }
                }

                // Maps by ordinal, so WRTCConnectionState must list its values in the same order
                // as PeerConnection.IceConnectionState and have at least as many.
                int ordinal = newState.ordinal();
                webRTCCall.getWebRTCCallInterface().didChangeIceConnectionState(WebRTCCallInterface.WRTCConnectionState.values()[ordinal]);

                // After CLOSED the call interface and the call are dropped, so later handlers that
                // check webRTCCall return early.
                if (newState == PeerConnection.IceConnectionState.CLOSED) {
                    webRTCCall.setWebRTCCallInterface(null);
                    webRTCCall = null;
                }
            }
        });
    }

    @Override
    public void onIceConnectionReceivingChange(final boolean receiving) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, TAG, "Ice Connection Receiving is Changed to " + receiving );
            }
        });
    }

    @Override
    public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {
        iceGatheringState = newState;
        final long time = System.currentTimeMillis();
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
               LogManager.log(LogLevel.INFO, TAG, "Ice Gathering State Changed to " + newState );
                // This is the normal completion path, and completeICECollection ignores it if a
                // timer already finished collection.
                if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                    if (webRTCCall != null) {
                        LogManager.log(LogLevel.INFO, TAG, "Ice Gathering completed");
                        completeICECollection("iceNormal", time);
                    } else {
                        LogManager.log(LogLevel.ERROR, TAG, "onIceGatheringChange WebRTCCall Object is null");
                    }
                }
            }
        });
    }

    @Override
    public void onAddStream(final MediaStream stream) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                if (webRTCCall == null) {
                    return;
                }
                LogManager.log(LogLevel.INFO, TAG, "Adding Remote Stream a:" + stream.audioTracks.size() +
                        " v:" + stream.videoTracks.size() +
                        " VideoView : " + webRTCCall.remoteVideoView);

                // Streams without audio tracks are ignored and do not replace remoteMediaStream,
                // even if they carry video.
                if (stream.audioTracks.size() == 0){
                    LogManager.log(LogLevel.TRACE, TAG, "Empty stream is received, not adding observer");
                    return;
                }
                // Stored before the observer is built, because the observer's callbacks work on it
                // and its constructor rebinds the remote view at once.
                webRTCCall.remoteMediaStream = stream;
                MediaStreamObserver msd = new MediaStreamObserver(webRTCCall);
                stream.addMediaStreamObserver(msd);
            }
        });
    }

    @Override
    public void onRemoveStream(final MediaStream stream) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, TAG, "Remote peer removed its media stream");
                // Only logs; remoteMediaStream and its observer stay in place.
                if( webRTCCall != null && webRTCCall.remoteMediaStream != null && webRTCCall.remoteMediaStream.equals(stream)) {
                    LogManager.log(LogLevel.INFO, TAG, "Media stream delegate is removed");
                }
            }
        });
    }

    @Override
    public void onDataChannel(final DataChannel dc) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                String msg = "Program doesn't use data channels, but got: " + dc.label() + " anyway!";
                LogManager.log(LogLevel.WARNING, TAG, msg );
            }
        });
    }

    @Override
    public void onRenegotiationNeeded() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.WARNING, TAG, "Renogatiation is needed" );
            }
        });
    }

    /**
     * Track additions are not handled here; remote media is taken from onAddStream.
     */
    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {

    }

    /**
     * Handlers that need the call skip their work while it is null.
     */
    protected void setWebRTCCall(WebRTCCall webRTCCall) {
        this.webRTCCall = webRTCCall;
    }
}
