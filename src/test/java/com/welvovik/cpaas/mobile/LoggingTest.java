/*
 * Checks that the SDK passes the app's Logger only lines at or above the configured level. For
 * each level, logged installs a Logger that records the level of each line, builds a user with
 * every service and runs a connect that ends in onFail. The levels it gathered come back as a set.
 * The test then compares these sets for TRACE, INFO and ERROR.
 */
package com.welvovik.cpaas.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvovik.cpaas.mobile.authentication.api.ConnectionCallback;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.Logger;
import com.welvovik.cpaas.mobile.utilities.services.ServiceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Robolectric supplies the Android application and main looper that TestSupport relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    /**
     * Shared by all calls of logged, which clears it first; it is synchronized so that logger
     * calls from other threads can add to it.
     */
    private final List<LogLevel> levels = Collections.synchronizedList(new ArrayList<>());

    /** Builds the SDK with every service and makes a connect that the server refuses. */
    private Set<LogLevel> logged(LogLevel level) throws Exception {
        // Clearing first keeps one level's lines out of the next level's set.
        levels.clear();
        Configuration.getInstance().setLogger(new Logger() {
            @Override
            public void log(LogLevel loglevel, String tag, String message) {
                levels.add(loglevel);
            }

            @Override
            public void log(LogLevel loglevel, String tag, String message, Exception ex) {
                levels.add(loglevel);
            }
        });
        // The level is set before the user is built, so the whole connect attempt is filtered by
        // it.
        Configuration.getInstance().setLogLevel(level);
        // Each level gets its own user name, so no run reuses another's user.
        TestSupport.User user = TestSupport.user("log-" + level, ServiceType.values());
        AtomicReference<MobileError> error = new AtomicReference<>();
        user.cpaas.getAuthentication().connect(user.idToken, "not-issued", 60, new ConnectionCallback() {
            @Override
            public void onSuccess(String channelInfo) {
            }

            @Override
            public void onFail(MobileError mobileError) {
                error.set(mobileError);
            }
        });
        // Waits for onFail; if the connect succeeded instead, await fails after ten seconds.
        TestSupport.await(error);
        // EnumSet.copyOf throws IllegalArgumentException on an empty collection, hence the noneOf
        // branch; repeated levels collapse into one.
        return levels.isEmpty() ? EnumSet.noneOf(LogLevel.class) : EnumSet.copyOf(levels);
    }

    @Test
    public void theAppLoggerGetsTheSdkLinesAtAndAboveTheLevelOnly() throws Exception {
        assertTrue(logged(LogLevel.TRACE).contains(LogLevel.TRACE));

        Set<LogLevel> info = logged(LogLevel.INFO);
        assertTrue(info.contains(LogLevel.ERROR));
        assertTrue(info.contains(LogLevel.INFO));
        assertFalse(info.contains(LogLevel.TRACE));

        // At ERROR the set must be exactly ERROR: lower lines are dropped and the refused connect
        // must still log an error.
        assertEquals(EnumSet.of(LogLevel.ERROR), logged(LogLevel.ERROR));
    }
}
