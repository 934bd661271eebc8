package io.github.meldato.java.reporters.testng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.github.meldato.java.server.MeldatoServer;

import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.testng.TestNG;

public class MeldatoTest {

    private MeldatoServer server;

    @Before
    public void startServer() throws IOException {
        server = new MeldatoServer(0);
        System.setProperty("meldato.url", "http://localhost:" + server.getPort());
        System.setProperty("meldato.enabled", "true");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("meldato.enabled");
        System.clearProperty("meldato.retry");
    }

    private static void run() {
        TestNgSample.manualRan = false;
        TestNG testng = new TestNG();
        testng.setUseDefaultListeners(false);
        testng.setTestClasses(new Class[] {TestNgSample.class});
        testng.addListener(new Meldato());
        testng.run();
    }

    @Test
    public void reportsEachTestWithItsResult() {
        run();
        Map<String, Object> passes = server.testNamed("passes");
        assertEquals("TestNgSample", passes.get("className"));
        assertEquals("io.github.meldato.java.reporters.testng", passes.get("namespace"));
        assertEquals("PASSED", server.resultOf("passes").get("status"));
        assertEquals("PASSED", server.resultOf("login [1,null]").get("status"));
        assertEquals("FAILED", server.resultOf("fails").get("status"));
        assertTrue(server.resultOf("fails").get("error").toString().startsWith("java.lang.AssertionError: broken"));
        assertEquals("SKIPPED", server.resultOf("skips").get("status"));
        assertEquals("SKIPPED", server.resultOf("manual").get("status"));
        assertEquals(true, server.testNamed("manual").get("manual"));
        assertFalse(TestNgSample.manualRan);
        assertEquals(true, server.resultOf("expectedToFail").get("expectedToFail"));
        assertEquals(false, server.resultOf("passes").get("expectedToFail"));
    }

    @Test
    public void retryRunSkipsTheTestsThatPassedBefore() {
        run();
        Map<String, Object> passed = server.resultOf("passes");
        Map<String, Object> failed = server.resultOf("fails");
        System.setProperty("meldato.retry", "true");
        run();
        assertSame(passed, server.resultOf("passes"));
        assertNotSame(failed, server.resultOf("fails"));
        assertNotNull(server.resultOf("fails").get("error"));
    }

    @Test
    public void sendsNothingWhenDisabled() {
        System.setProperty("meldato.enabled", "false");
        run();
        assertTrue(server.getTests().isEmpty());
    }
}
