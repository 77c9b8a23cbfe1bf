/*
 * Process-wide singleton that sets up the WebRTC library and builds the objects a call needs.
 * getInstance creates it lazily and initializes the library once with the SDK logger;
 * createWebRTCCall then makes two EGL contexts and a peer connection factory, built on the
 * ThreadManager worker thread, and hands them to a new WebRTCCall. Package-level methods then
 * create peer connections, whose ICE servers come from Configuration merged with TURN credentials,
 * plus audio and video tracks. Only one video source, capturer and surface texture helper are held
 * at a time, and each new camera or screen source stops and disposes the previous set before
 * building its own.
 */
package com.welvovik.cpaas.mobile.core.webrtc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.projection.MediaProjection;
import android.text.TextUtils;
import android.view.OrientationEventListener;

import com.welvovik.cpaas.mobile.core.webrtc.utils.Utils;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.TurnCredentials;
import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadManager;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.webrtc.ICEServers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MobileSDKLogger;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;

public class WebRTCCallManager {

    private static final String TAG = "WebRTCCallManager";
    /**
     * Held statically; getInstance fills it, while setInstance and reset replace or clear it
     * without releasing anything the old instance holds.
     */
    private static WebRTCCallManager instance = null;
    /**
     * Overwritten each time a factory is built, so it refers to the one from the most recent
     * createWebRTCCall.
     */
    private PeerConnectionFactory peerConnectionFactory = null;
    private static final String VIDEO_CAPTURER_THREAD_NAME = "VideoCapturerThread";
    /**
     * Together with videoCapturer and surfaceTextureHelper, the single shared capture pipeline,
     * rebuilt by the getVideoSource overloads and torn down by stopVideoSources.
     */
    private VideoSource videoSource = null;
    protected VideoCapturer videoCapturer = null;
    private OrientationEventListener orientationEventListener = null;
    private SurfaceTextureHelper surfaceTextureHelper = null;
    /**
     * Camera the current source was built for: 0 is back and 1 is front, as matched in
     * getVideoCapturer; compared in getVideoSource to decide whether the existing source can be
     * reused.
     */
    private int currentCaptureDevicePosition = Configuration.getInstance().getDefaultCameraMode();


    private WebRTCCallManager() {
    }

    /**
     * Synchronized so that concurrent first calls create and initialize exactly one instance, and
     * the global library initialization in initialize runs once per instance.
     */
    public synchronized static WebRTCCallManager getInstance() {

        if (instance == null) {
            LogManager.log(LogLevel.TRACE, TAG, "initializing WebRTCCallManager");
            instance = new WebRTCCallManager();
            instance.initialize();
            LogManager.log(LogLevel.TRACE, TAG, "initialized WebRTCCallManager");
        }

        return instance;
    }

    public static void setInstance(WebRTCCallManager webRTCCallManager) {
        instance = webRTCCallManager;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Stops the shared capture pipeline first, then disposes the factory passed in.
     */
    public void releaseSources(PeerConnectionFactory peerConnectionFactory) {
        stopVideoSources();

        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
    }

    /**
     * The orientation listener is only created here; it starts delivering when a camera source
     * enables it. PeerConnectionFactory.initialize must run before any factory is built, and it
     * routes native WebRTC logs at verbose level to the SDK logger.
     */
    private void initialize() {
        initRotateOrientations();
        PeerConnectionFactory.InitializationOptions.Builder optionsBuilder = PeerConnectionFactory.InitializationOptions.builder(Globals.getApplicationContext());
        optionsBuilder.setInjectableLogger(MobileSDKLogger.getInstance(), Logging.Severity.LS_VERBOSE);

        PeerConnectionFactory.InitializationOptions initOptions = optionsBuilder.createInitializationOptions();
        PeerConnectionFactory.initialize(initOptions);
    }

    /**
     * Hardware mode gives the encoder factory the local EGL context with Intel VP8 and H.264 High
     * Profile enabled, and the decoder the remote context; otherwise software codecs are used. The
     * factory is always built on the ThreadManager worker thread: directly if already there,
     * otherwise by dispatching and blocking until the runnable reports completion.
     */
    private synchronized PeerConnectionFactory initPeerConnectionFactory(EglBase localEglBase, EglBase remoteEglBase, boolean videoCodecHwAcceleration) {
        LogManager.log(LogLevel.TRACE, TAG, "Initializing PeerConnectionFactory");
        final VideoEncoderFactory encoderFactory;
        final VideoDecoderFactory decoderFactory;

        if (videoCodecHwAcceleration) {
            encoderFactory = new DefaultVideoEncoderFactory(localEglBase.getEglBaseContext(), true, true);
            decoderFactory = new DefaultVideoDecoderFactory(remoteEglBase.getEglBaseContext());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }

        final AudioDeviceModule adm = Utils.createJavaAudioDevice();
        // Set by the dispatched runnable only after the field is assigned, so the polling caller
        // sees a built factory once it turns true.
        final AtomicBoolean isPeerConnectionFactoryInitialized = new AtomicBoolean(false);

        if (ThreadManager.getInstance().isCurrentWorkerThread()) {
            peerConnectionFactory = PeerConnectionFactory.builder()
                    .setOptions(new PeerConnectionFactory.Options())
                    .setAudioDeviceModule(adm)
                    .setVideoEncoderFactory(encoderFactory)
                    .setVideoDecoderFactory(decoderFactory)
                    .createPeerConnectionFactory();
        } else {
            ThreadManager.getInstance().dispatch(new Runnable() {
                @Override
                public void run() {
                    peerConnectionFactory = PeerConnectionFactory.builder()
                            .setOptions(new PeerConnectionFactory.Options())
                            .setAudioDeviceModule(adm)
                            .setVideoEncoderFactory(encoderFactory)
                            .setVideoDecoderFactory(decoderFactory)
                            .createPeerConnectionFactory();

                    isPeerConnectionFactoryInitialized.set(true);
                }
            });

            // Wait until the worker thread has created the factory
            while (!isPeerConnectionFactoryInitialized.get()) {
            }
        }

        adm.release();

        return peerConnectionFactory;
    }

    private void initRotateOrientations() {
        LogManager.log(LogLevel.TRACE, TAG, "Initializing rotate orientations");

        // Forwards each orientation reading, in degrees or
        // OrientationEventListener.ORIENTATION_UNKNOWN, to Utils so camera frames can be rotated;
        // readings arrive only while enabled.
        orientationEventListener = new OrientationEventListener(Globals.getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                Utils.setCameraOrientation(i);
            }
        };
    }

    /**
     * Hardware codec acceleration is always requested here, and every call gets its own pair of
     * EGL contexts and a freshly built factory.
     */
    public WebRTCCall createWebRTCCall(WebRTCCallInterface webRTCCallInterface, TurnCredentials turnCredentials) {
        LogManager.log(LogLevel.INFO, TAG, "Initiating a WebRTC call object");
        LogManager.log(LogLevel.INFO, TAG, turnCredentials == null? "Turn Credentials are null": "Turn Credentials are " + turnCredentials.toString());
        final EglBase localRenderEglBase = EglBase.create();
        final EglBase remoteRenderEglBase = EglBase.create();
        PeerConnectionFactory peerConnectionFactory = initPeerConnectionFactory(localRenderEglBase, remoteRenderEglBase, true);
        return new WebRTCCall(peerConnectionFactory, webRTCCallInterface, turnCredentials, localRenderEglBase, remoteRenderEglBase);
    }

    /*package*/ PeerConnection createPeerConnection(PCObserver pcObserver, TurnCredentials turnCredentials ,PeerConnectionFactory peerConnectionFactory) {
        return peerConnectionFactory.createPeerConnection(getRTCConfiguration(turnCredentials), Utils.createPeerConnectionConstraints(), pcObserver);
    }

    /**
     * Uses the merged ICE server list, allows TCP candidates, bundles media in balanced mode,
     * negotiates RTCP multiplexing and gathers all candidate types, including relay.
     */
    PeerConnection.RTCConfiguration getRTCConfiguration(TurnCredentials turnCredentials){
        final PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(getICEServers(turnCredentials));
        rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        rtcConfiguration.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
        rtcConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
        rtcConfiguration.iceTransportsType = PeerConnection.IceTransportsType.ALL;
        return rtcConfiguration;
    }

    MediaStream createMediaStream(PeerConnectionFactory peerConnectionFactory) {
        LogManager.log(LogLevel.TRACE, TAG, "Creating Media stream");
        return peerConnectionFactory.createLocalMediaStream("SPDRASTRM");

    }

    AudioTrack createAudioTrack(PeerConnectionFactory peerConnectionFactory) {
        LogManager.log(LogLevel.TRACE, TAG, "Creating and adding audio to stream");
        return peerConnectionFactory.createAudioTrack("SPDRSTRMa0", peerConnectionFactory.createAudioSource(getAudioConstraints()));
    }

    /**
     * Camera track; the underlying source is reused when the same camera is already capturing.
     */
    VideoTrack createVideoTrack(PeerConnectionFactory peerConnectionFactory, int cameraPosition, Camera.Size videoResolution, EglBase eglBase) throws MobileException {
        LogManager.log(LogLevel.TRACE, TAG, "Adding Video to stream");
        return peerConnectionFactory.createVideoTrack("SPDRSTRMv0", getVideoSource(peerConnectionFactory, cameraPosition, videoResolution, eglBase));
    }

    /**
     * Screen-share track; its source always replaces whatever capture pipeline was active.
     */
    VideoTrack createVideoTrack(PeerConnectionFactory peerConnectionFactory, Intent mediaProjectionPermissionResultData, EglBase eglBase) {
        LogManager.log(LogLevel.TRACE, TAG, "Adding ImageVideo to stream");
        return peerConnectionFactory
                .createVideoTrack("SPDRSTRMv0", getVideoSource(peerConnectionFactory, mediaProjectionPermissionResultData, eglBase));
    }

    /**
     * Capture is stopped before the source and helper are disposed, so no frames are delivered
     * into disposed objects. The capturer reference is dropped even when stopCapture is
     * interrupted, and the orientation listener is switched off.
     */
    void stopVideoSources() {
        LogManager.log(LogLevel.TRACE, TAG, "Disposing videoSource and videoCapturer");
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                LogManager.log(LogLevel.ERROR, TAG, "stopVideoSources method error. Error description : " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        if (videoSource != null) {
            LogManager.log(LogLevel.TRACE, TAG, "videoSource is stopped");
            videoSource.dispose();
            LogManager.log(LogLevel.TRACE, TAG, "videoSource is disposed");
            videoSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        videoCapturer = null;
        orientationEventListener.disable();
    }

    /**
     * Position 0 looks for a back camera and 1 for a front one; any other value is logged as front
     * but matches no device. For example, position 2 throws "front video capturer devices is not
     * available". Camera1Enumerator(false) means frames are not captured to textures.
     */
    VideoCapturer getVideoCapturer(int position) throws MobileException {
        String captureDeviceFacing = "front";
        if(position == 0)
            captureDeviceFacing = "back";
        final CameraEnumerator enumerator = new Camera1Enumerator(false);
        final String[] deviceNames = enumerator.getDeviceNames();
        LogManager.log(LogLevel.TRACE, TAG, "Trying to get " + captureDeviceFacing + " video capturing device");

        // Cleared first so that a failed lookup leaves no stale capturer in the field.
        videoCapturer = null;

        for (String deviceName : deviceNames) {
            if ((position ==1 && enumerator.isFrontFacing(deviceName)) ||
                    (position == 0 && enumerator.isBackFacing(deviceName))) {
                Logging.d(TAG, "Creating " + captureDeviceFacing + " facing camera capturer.");
                // The first device of the requested facing whose capturer can be created wins; the
                // position is recorded only on success.
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    currentCaptureDevicePosition = position;
                    this.videoCapturer = videoCapturer;
                    return videoCapturer;
                }
            }
        }

        String errorString = captureDeviceFacing + " video capturer devices is not available";
        LogManager.log(LogLevel.ERROR, TAG, errorString);
        throw new MobileException(ErrorType.WEBRTC_FAILURE, errorString);
    }

    @TargetApi(21)
    private VideoCapturer getVideoCapturer(Intent mediaProjectionPermissionResultData) {

        videoCapturer = new ScreenCapturerAndroid(mediaProjectionPermissionResultData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                LogManager.log(LogLevel.ERROR, TAG, "User revoked permission to capture the screen.");
            }
        });

        return videoCapturer;
    }

    private VideoSource getVideoSource(PeerConnectionFactory peerConnectionFactory, int position, Camera.Size videoResolution, EglBase eglBase) throws MobileException {
        LogManager.log(LogLevel.TRACE, TAG, "Getting video source");
        // The existing source is kept only if it was built for the same camera and the capturer is
        // not a screencast. For example, after screen sharing, asking for the same camera position
        // still rebuilds the pipeline.
        if(currentCaptureDevicePosition == position && videoSource != null
                && (videoCapturer == null || !videoCapturer.isScreencast())){
            LogManager.log(LogLevel.WARNING, TAG, "Video Source is in use");
            return videoSource;
        }
        stopVideoSources();
        // Created after stopVideoSources because that call disposes the previous helper.
        surfaceTextureHelper = SurfaceTextureHelper
                .create(VIDEO_CAPTURER_THREAD_NAME, eglBase.getEglBaseContext());

        getVideoCapturer(position);
        videoSource = peerConnectionFactory
                .createVideoSource(videoCapturer.isScreencast());

        if (videoCapturer != null) {
            videoCapturer
                    .initialize(surfaceTextureHelper, Globals.getApplicationContext(),
                            videoSource.getCapturerObserver());
            // Cameras capture at 30 fps using the configured resolution, falling back to 640x480
            // when none is set.
            if(videoResolution != null) {
                videoCapturer
                        .startCapture(videoResolution.width, videoResolution.height,
                                30);
            }
            else {
                videoCapturer
                        .startCapture(640, 480,
                                30);
            }
        }
        orientationEventListener.enable();
        LogManager.log(LogLevel.TRACE, TAG, "Video source is ready to use");
        return videoSource;
    }

    private VideoSource getVideoSource(PeerConnectionFactory peerConnectionFactory, Intent mediaProjectionPermissionResultData, EglBase eglBase) {
        stopVideoSources();
        surfaceTextureHelper = SurfaceTextureHelper
                .create(VIDEO_CAPTURER_THREAD_NAME, eglBase.getEglBaseContext());

        getVideoCapturer(mediaProjectionPermissionResultData);
        videoSource = peerConnectionFactory
                .createVideoSource(videoCapturer.isScreencast());

        // Screen capture uses the configured resolution at 15 fps, falling back to a portrait 360
        // wide by 640 high.
        Camera.Size videoResolution = Configuration.getInstance().getVideoResolution();
        if (videoCapturer != null) {
            videoCapturer
                    .initialize(surfaceTextureHelper, Globals.getApplicationContext(),
                            videoSource.getCapturerObserver());
            if(videoResolution != null) {
                videoCapturer
                        .startCapture(videoResolution.width, videoResolution.height,
                                15);
            }
            else {
                videoCapturer
                        .startCapture(360, 640,
                        15);
            }
        }
        LogManager.log(LogLevel.TRACE, TAG, "ImageSource is ready to use");
        return videoSource;
    }

    /**
     * Echo cancellation is requested as an optional constraint, so the audio source does not fail
     * if it is unsupported.
     */
    private MediaConstraints getAudioConstraints() {
        MediaConstraints audioConstraints = new MediaConstraints();
        audioConstraints.optional
                .add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        return audioConstraints;
    }

    /**
     * Builds the ICE list from the configured servers, or returns an empty list when none are
     * configured. Servers marked as updatable take the call's TURN credentials, using empty
     * strings when there are none. Other servers keep their own credentials, with null turned into
     * empty. Servers whose URL fails Utils.isTurnAddressValid are dropped.
     */
    private List<PeerConnection.IceServer> getICEServers(TurnCredentials turnCredentials) {
        final List<PeerConnection.IceServer> iceServers = new ArrayList<>();

        final ICEServers userdefinedICEServers = Configuration.getInstance().getICEServers();

        if (userdefinedICEServers != null) {
            for (ICEServers.ICEServer iceServer : userdefinedICEServers.getIceServers()) {

                String username;
                String password;

                if (iceServer.canUpdateTurnCredentials()) {
                    LogManager.log(LogLevel.TRACE, TAG, "getICEServers: canUpdateTurnCredentials: true");
                    username = turnCredentials != null? turnCredentials.getUsername(): "";
                    password = turnCredentials != null? turnCredentials.getPassword(): "";
                } else {
                    LogManager.log(LogLevel.TRACE, TAG, "getICEServers: canUpdateTurnCredentials: false");
                    username = iceServer.getUsername() != null ? iceServer.getUsername() : "";
                    password = iceServer.getPassword() != null ? iceServer.getPassword() : "";
                }

                if (Utils.isTurnAddressValid(iceServer.getUrl())) {
                    if (iceServer.canUpdateTurnCredentials()) {
                       // SDK-managed servers are added only once both credentials are non-empty.
                       // For example, with turnCredentials null both are "" and the server is
                       // skipped, while a self-managed server is added even with empty
                       // credentials.
                       if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
                           LogManager.log(LogLevel.TRACE, TAG, "getICEServers: valid address, Adding to ICE server list: " +
                                   "URL: " + iceServer.getUrl() + " username: " + username);
                           iceServers.add(new PeerConnection.IceServer(iceServer.getUrl(), username, password));
                       } else {
                           LogManager.log(LogLevel.TRACE, TAG, "getICEServers: Address is valid and managed by the SDK, but it currently does not contain any username or password, not creating a PeerConnection");
                       }
                    } else {
                        iceServers.add(new PeerConnection.IceServer(iceServer.getUrl(), username, password));
                        LogManager.log(LogLevel.TRACE, TAG, "getICEServers: URL is self managed, adding to list: " + iceServer.getUrl());
                    }
                } else {
                    LogManager.log(LogLevel.WARNING, TAG, "getICEServers: Ice server address is not valid " + iceServer.getUrl() + " is not added");
                }
            }
        }

        return iceServers;
    }
}
