/*
 * Runs Junit4Sample through JUnitCore with the Meldato listener and checks, via the server of
 * MeldatoServerRule, each test's class name, namespace, status, error and flags. The retry test
 * runs the sample twice, the second time with meldato.retry set, and the last test expects nothing
 * sent with meldato.enabled false.
 */
package io.github.meldato.java.reporters.junit4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.github.meldato.java.server.MeldatoServerRule;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class MeldatoTest {

    @Rule
    public MeldatoServerRule meldato = new MeldatoServerRule();

    private static Result run() {
        JUnitCore junit = new JUnitCore();
        junit.addListener(new Meldato());
        // Returns the JUnit result so the retry test can read its failures.
        return junit.run(Junit4Sample.class);
    }

    @Test
    public void reportsEachTestWithItsResult() {
        run();
        Map<String, Object> passes = meldato.getServer().testNamed("passes");
        // The fully qualified class name is expected split at its last dot into class name and
        // namespace.
        assertEquals("Junit4Sample", passes.get("className"));
        assertEquals("io.github.meldato.java.reporters.junit4", passes.get("namespace"));
        assertEquals("PASSED", meldato.getServer().resultOf("passes").get("status"));
        assertEquals("TESTCASE", meldato.getServer().resultOf("passes").get("resultType"));
        Map<String, Object> failure = meldato.getServer().resultOf("fails");
        assertEquals("FAILED", failure.get("status"));
        // testFailure joins message and trace with a newline, so the error starts with "broken"
        // and then the trace.
        assertTrue(failure.get("error").toString().startsWith("broken\njava.lang.AssertionError: broken"));
        assertEquals("SKIPPED", meldato.getServer().resultOf("assumes").get("status"));
        // setStatus keeps error text only for FAILED, so a failed assumption carries none.
        assertNull(meldato.getServer().resultOf("assumes").get("error"));
        assertEquals("SKIPPED", meldato.getServer().resultOf("ignored").get("status"));
        assertEquals(true, meldato.getServer().testNamed("manual").get("manual"));
        assertEquals(false, passes.get("manual"));
        assertEquals(true, meldato.getServer().resultOf("expectedToFail").get("expectedToFail"));
        assertEquals(false, meldato.getServer().resultOf("passes").get("expectedToFail"));
    }

    @Test
    public void retryRunSkipsTheTestsThatPassedBefore() {
        run();
        Map<String, Object> passed = meldato.getServer().resultOf("passes");
        Map<String, Object> failed = meldato.getServer().resultOf("fails");
        // Set only after the first run, so that run records its results normally.
        System.setProperty("meldato.retry", "true");
        Result retry = run();
        // The same map object means the passed result was not replaced on retry, while the failed
        // test's result is a new object.
        assertSame(passed, meldato.getServer().resultOf("passes"));
        assertNotSame(failed, meldato.getServer().resultOf("fails"));
        assertTrue(retry.getFailures().stream().anyMatch(failure -> failure.getDescription().getDisplayName()
                .equals("Test mechanism") && failure.getMessage().equals("Test already passed in previous execution")));
    }

    @Test
    public void sendsNothingWhenDisabled() {
        System.setProperty("meldato.enabled", "false");
        run();
        assertTrue(meldato.getServer().getTests().isEmpty());
    }
}
