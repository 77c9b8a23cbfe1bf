// Stand-in for the WebRTC Android library's PeerConnectionFactory, written for this SDK's tests (no media flows).
// Each factory owns one stand-in "webrtc-signaling-N" thread; its PeerConnections deliver every callback there.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnectionFactory {
    public static class InitializationOptions {
        final Loggable loggable;
        final Logging.Severity loggableSeverity;

        private InitializationOptions(Loggable loggable, Logging.Severity loggableSeverity) {
            this.loggable = loggable;
            this.loggableSeverity = loggableSeverity;
        }

        /**
         * The application context is ignored in this stub; the library's builder keeps it for
         * native initialization.
         */
        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            private Loggable loggable;
            private Logging.Severity loggableSeverity;

            private Builder() {
            }

            public Builder setInjectableLogger(Loggable loggable, Logging.Severity severity) {
                this.loggable = loggable;
                this.loggableSeverity = severity;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(loggable, loggableSeverity);
            }
        }
    }

    public static class Options {
    }

    public static class Builder {
        private Builder() {
        }

        /**
         * Each setter here ignores its argument and just returns the builder, while the library's
         * builder stores it for the factory.
         */
        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            return new PeerConnectionFactory();
        }
    }

    private static final AtomicInteger FACTORY_COUNT = new AtomicInteger();
    private static volatile boolean initialized;

    private final ExecutorService signalingThread =
            newStandInThread("webrtc-signaling-" + FACTORY_COUNT.incrementAndGet());

    private PeerConnectionFactory() {
    }

    /**
     * Here this only injects the logger and sets the flag; the library also loads and initializes
     * its native code.
     */
    public static void initialize(InitializationOptions options) {
        if (options.loggable != null) {
            Logging.injectLoggable(options.loggable, options.loggableSeverity);
        }
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, MediaConstraints constraints,
            PeerConnection.Observer observer) {
        return new PeerConnection(signalingThread, rtcConfig, constraints, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    /**
     * The source is not used, so the track is not tied to it as in the library.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.addTrack(track);
        return track;
    }

    // Callbacks already queued still run; PeerConnections of a disposed factory deliver nothing new.
    public void dispose() {
        signalingThread.shutdown();
    }

    // One daemon thread with the given name that runs tasks in order and goes away when idle.
    static ExecutorService newStandInThread(final String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
