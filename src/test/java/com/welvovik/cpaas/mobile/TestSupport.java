package com.welvovik.cpaas.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvovik.cpaas.mobile.authentication.api.ConnectionCallback;
import com.welvovik.cpaas.mobile.authentication.api.ConnectionState;
import com.welvovik.cpaas.mobile.authentication.api.DisconnectionCallback;
import com.welvovik.cpaas.mobile.pushmanager.api.PushInjectionCallback;
import com.welvovik.cpaas.mobile.pushmanager.api.PushSubscriptionCallback;
import com.welvovik.cpaas.mobile.pushmanager.api.PushUnsubscriptionCallback;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.services.ServiceInfo;
import com.welvovik.cpaas.mobile.utilities.services.ServiceType;
import com.welvovik.cpaas.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Shared by the tests and the example: the stand-in server, users, and waiting for results. */
public final class TestSupport {

    /**
     * Started once and shared by every later server() call in the JVM.
     */
    private static StubServer server;

    private TestSupport() {
    }

    /** The stand-in server on 127.0.0.1, with the SDK's Configuration and context pointed at it. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        // Context and Configuration are set on every call, not only the first, so each user gets
        // these values even if a test changed them.
        Globals.setApplicationContext(RuntimeEnvironment.getApplication());
        Configuration configuration = Configuration.getInstance();
        configuration.setRestServerUrl(StubServer.HOST);
        configuration.setRestServerPort(server.restPort());
        configuration.setWebSocketServerPort(server.webSocketPort());
        // The server here is reached without TLS.
        configuration.setUseSecureConnection(false);
        return server;
    }

    /** A user of the SDK: its tokens and its CPaaS with the given services. */
    public static final class User {
        public final String name;
        public final String idToken;
        public final String accessToken;
        public final CPaaS cpaas;
        public String channelInfo;

        User(String name, String[] tokens, CPaaS cpaas) {
            this.name = name;
            // tokens needs at least two entries: the id token first, the access token second.
            this.idToken = tokens[0];
            this.accessToken = tokens[1];
            this.cpaas = cpaas;
        }
    }

    public static User user(String name, ServiceType... types) throws Exception {
        StubServer server = server();
        List<ServiceInfo> services = new ArrayList<>();
        for (ServiceType type : types) {
            services.add(new ServiceInfo(type, false));
        }
        // Phone is "+1" plus up to nine digits of the name's hash, e.g. hash -1234567890 gives
        // "+1234567890"; % before abs keeps Math.abs away from Integer.MIN_VALUE.
        return new User(name, server.tokens(name, name + " given", "+1" + Math.abs(name.hashCode() % 1_000_000_000)), new CPaaS(services));
    }

    /** The outcome of a connection or push call: the success value (or "ok"), or the error. */
    public static final class Result implements ConnectionCallback, DisconnectionCallback,
            PushSubscriptionCallback, PushUnsubscriptionCallback, PushInjectionCallback {
        public final AtomicReference<Object> outcome = new AtomicReference<>();

        @Override
        public void onSuccess(String value) {
            // The last callback wins; an outcome set twice keeps only the later one.
            outcome.set(value);
        }

        @Override
        public void onSuccess() {
            // No-argument successes record "ok" so await sees a non-null value.
            outcome.set("ok");
        }

        @Override
        public void onFail(MobileError error) {
            outcome.set(error);
        }

        /** Waits for the outcome and returns the success value; fails on an error. */
        public String value() {
            Object value = await(outcome);
            if (value instanceof MobileError) {
                fail("failed: " + ((MobileError) value).getErrorType() + " " + ((MobileError) value).getErrorMessage());
            }
            // An error has already failed the test above; a success value is a String.
            return (String) value;
        }

        /** Waits for the outcome and returns the error; fails on a success. */
        public MobileError error() {
            Object value = await(outcome);
            if (!(value instanceof MobileError)) {
                fail("succeeded with " + value);
            }
            return (MobileError) value;
        }
    }

    /** Connects the user on a new channel and waits for the SDK's onSuccess. */
    public static User connected(String name, ServiceType... types) throws Exception {
        User user = user(name, types);
        Result result = new Result();
        user.cpaas.getAuthentication().connect(user.idToken, user.accessToken, 3600, result);
        user.channelInfo = result.value();
        // Waits for both the callback's value and the CONNECTED state.
        await(() -> user.cpaas.getAuthentication().getConnectionState() == ConnectionState.CONNECTED);
        return user;
    }

    /** Idles the main looper until the condition holds, or fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        // Ten seconds from now; the condition is polled about every 10 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Runs tasks posted to the main looper, where SDK callbacks may be delivered, before
            // each recheck.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test at once instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // One more idle once the condition holds, so tasks queued alongside the result also run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the reference is set and returns its value. */
    public static <T> T await(AtomicReference<T> reference) {
        await(() -> reference.get() != null);
        assertNotNull(reference.get());
        return reference.get();
    }
}
