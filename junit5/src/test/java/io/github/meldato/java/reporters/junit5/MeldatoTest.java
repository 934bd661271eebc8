/*
 * Runs Junit5Sample on the JUnit Platform Launcher and checks the tests and results that the
 * server of MeldatoServerRule received; the second test expects nothing sent with meldato.enabled
 * false.
 */
package io.github.meldato.java.reporters.junit5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;
import static org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder.request;

import io.github.meldato.java.server.MeldatoServerRule;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.platform.launcher.core.LauncherFactory;

public class MeldatoTest {

    @Rule
    public MeldatoServerRule meldato = new MeldatoServerRule();

    /**
     * The Launcher registers the reporter through its service file.
     */
    private static void run() {
        LauncherFactory.create().execute(request().selectors(selectClass(Junit5Sample.class)).build());
    }

    @Test
    public void reportsEachTestWithItsResult() {
        run();
        // Names carry parentheses because the listener sends each test's display name, which for a
        // Jupiter method is its name with its parameter list.
        Map<String, Object> passes = meldato.getServer().testNamed("passes()");
        assertEquals("Junit5Sample", passes.get("className"));
        assertEquals("io.github.meldato.java.reporters.junit5", passes.get("namespace"));
        // Only the class-level tag, which the method inherits and the listener sends by name.
        assertEquals(List.of("sample"), passes.get("tags"));
        assertEquals("PASSED", meldato.getServer().resultOf("passes()").get("status"));
        assertEquals("FAILED", meldato.getServer().resultOf("fails()").get("status"));
        // readStackTrace gives the whole trace, whose first line is the exception's class and
        // message.
        assertTrue(meldato.getServer().resultOf("fails()").get("error").toString().startsWith("org.opentest4j.AssertionFailedError: broken"));
        assertEquals("SKIPPED", meldato.getServer().resultOf("aborts()").get("status"));
        // ABORTED maps to SKIPPED, and only FAILED results get an error.
        assertNull(meldato.getServer().resultOf("aborts()").get("error"));
        // Disabled tests arrive through executionSkipped and get a null result.
        assertEquals("SKIPPED", meldato.getServer().resultOf("disabled()").get("status"));
        assertEquals(true, meldato.getServer().testNamed("manual()").get("manual"));
        assertEquals(false, passes.get("manual"));
        assertEquals(true, meldato.getServer().resultOf("expectedToFail()").get("expectedToFail"));
        assertEquals(false, meldato.getServer().resultOf("passes()").get("expectedToFail"));
    }

    @Test
    public void sendsNothingWhenDisabled() {
        System.setProperty("meldato.enabled", "false");
        run();
        assertTrue(meldato.getServer().getTests().isEmpty());
    }
}
