/*
 * Runs TestNgSample through TestNG with the Meldato listener, then checks what the in-memory
 * server recorded. The rule starts a fresh server before each test and sets meldato.url and
 * meldato.enabled. Tests that change those properties must do so after the rule has run. The retry
 * test depends on the rule clearing meldato.retry afterwards, so the retry setting does not leak
 * into other tests.
 */
package io.github.meldato.java.reporters.testng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.github.meldato.java.server.MeldatoServerRule;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.testng.TestNG;

public class MeldatoTest {

    @Rule
    public MeldatoServerRule meldato = new MeldatoServerRule();

    private static void run() {
        // The flag is static and survives between runs, so it is reset here; the later assertFalse
        // then checks only this run.
        TestNgSample.manualRan = false;
        TestNG testng = new TestNG();
        // Turning off TestNG's default listeners leaves only the Meldato listener added below.
        testng.setUseDefaultListeners(false);
        testng.setTestClasses(new Class[] {TestNgSample.class});
        testng.addListener(new Meldato());
        testng.run();
    }

    @Test
    public void reportsEachTestWithItsResult() {
        run();
        Map<String, Object> passes = meldato.getServer().testNamed("passes");
        assertEquals("TestNgSample", passes.get("className"));
        assertEquals("io.github.meldato.java.reporters.testng", passes.get("namespace"));
        assertEquals("PASSED", meldato.getServer().resultOf("passes").get("status"));
        // The parameters 1 and null are joined by commas after the method name, which gives the
        // name "login [1,null]".
        assertEquals("PASSED", meldato.getServer().resultOf("login [1,null]").get("status"));
        assertEquals("FAILED", meldato.getServer().resultOf("fails").get("status"));
        assertTrue(meldato.getServer().resultOf("fails").get("error").toString().startsWith("java.lang.AssertionError: broken"));
        assertEquals("SKIPPED", meldato.getServer().resultOf("skips").get("status"));
        // The listener throws SkipException in onTestStart after it has created the test. The body
        // never runs, but a SKIPPED result is still reported.
        assertEquals("SKIPPED", meldato.getServer().resultOf("manual").get("status"));
        assertEquals(true, meldato.getServer().testNamed("manual").get("manual"));
        assertFalse(TestNgSample.manualRan);
        // The expected-failure flag is set in onTestStart and carried into the result through the
        // toBuilder call.
        assertEquals(true, meldato.getServer().resultOf("expectedToFail").get("expectedToFail"));
        assertEquals(false, meldato.getServer().resultOf("passes").get("expectedToFail"));
    }

    @Test
    public void retryRunSkipsTheTestsThatPassedBefore() {
        run();
        Map<String, Object> passed = meldato.getServer().resultOf("passes");
        Map<String, Object> failed = meldato.getServer().resultOf("fails");
        System.setProperty("meldato.retry", "true");
        run();
        // The server replaces a result with a new map each time one is posted. The same instance
        // therefore shows that no new result was sent for "passes".
        assertSame(passed, meldato.getServer().resultOf("passes"));
        assertNotSame(failed, meldato.getServer().resultOf("fails"));
        assertNotNull(meldato.getServer().resultOf("fails").get("error"));
    }

    @Test
    public void sendsNothingWhenDisabled() {
        // This overrides the "true" that the rule set before the test body ran.
        System.setProperty("meldato.enabled", "false");
        run();
        assertTrue(meldato.getServer().getTests().isEmpty());
    }
}
