package io.github.meldato.java.reporters.junit4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.github.meldato.java.server.MeldatoServer;

import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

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

    private static Result run() {
        JUnitCore junit = new JUnitCore();
        junit.addListener(new Meldato());
        return junit.run(Junit4Sample.class);
    }

    @Test
    public void reportsEachTestWithItsResult() {
        run();
        Map<String, Object> passes = server.testNamed("passes");
        assertEquals("Junit4Sample", passes.get("className"));
        assertEquals("io.github.meldato.java.reporters.junit4", passes.get("namespace"));
        assertEquals("PASSED", server.resultOf("passes").get("status"));
        assertEquals("TESTCASE", server.resultOf("passes").get("resultType"));
        Map<String, Object> failure = server.resultOf("fails");
        assertEquals("FAILED", failure.get("status"));
        assertTrue(failure.get("error").toString().startsWith("broken\njava.lang.AssertionError: broken"));
        assertEquals("SKIPPED", server.resultOf("assumes").get("status"));
        assertNull(server.resultOf("assumes").get("error"));
        assertEquals("SKIPPED", server.resultOf("ignored").get("status"));
        assertEquals(true, server.testNamed("manual").get("manual"));
        assertEquals(false, passes.get("manual"));
        assertEquals(true, server.resultOf("expectedToFail").get("expectedToFail"));
        assertEquals(false, server.resultOf("passes").get("expectedToFail"));
    }

    @Test
    public void retryRunSkipsTheTestsThatPassedBefore() {
        run();
        Map<String, Object> passed = server.resultOf("passes");
        Map<String, Object> failed = server.resultOf("fails");
        System.setProperty("meldato.retry", "true");
        Result retry = run();
        assertSame(passed, server.resultOf("passes"));
        assertNotSame(failed, server.resultOf("fails"));
        assertTrue(retry.getFailures().stream().anyMatch(failure -> failure.getDescription().getDisplayName()
                .equals("Test mechanism") && failure.getMessage().equals("Test already passed in previous execution")));
    }

    @Test
    public void sendsNothingWhenDisabled() {
        System.setProperty("meldato.enabled", "false");
        run();
        assertTrue(server.getTests().isEmpty());
    }
}
