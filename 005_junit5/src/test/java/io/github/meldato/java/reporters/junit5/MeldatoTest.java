package io.github.meldato.java.reporters.junit5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;
import static org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder.request;

import io.github.meldato.java.server.MeldatoServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.platform.launcher.core.LauncherFactory;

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
    }

    /**
     * The Launcher registers the reporter through its service file.
     */
    private static void run() {
        LauncherFactory.create().execute(request().selectors(selectClass(Junit5Sample.class)).build());
    }

    @Test
    public void reportsEachTestWithItsResult() {
        run();
        Map<String, Object> passes = server.testNamed("passes()");
        assertEquals("Junit5Sample", passes.get("className"));
        assertEquals("io.github.meldato.java.reporters.junit5", passes.get("namespace"));
        assertEquals(List.of("sample"), passes.get("tags"));
        assertEquals("PASSED", server.resultOf("passes()").get("status"));
        assertEquals("FAILED", server.resultOf("fails()").get("status"));
        assertTrue(server.resultOf("fails()").get("error").toString().startsWith("org.opentest4j.AssertionFailedError: broken"));
        assertEquals("FAILED", server.resultOf("aborts()").get("status"));
        assertTrue(server.resultOf("aborts()").get("error").toString().startsWith("org.opentest4j.TestAbortedException"));
        assertEquals("SKIPPED", server.resultOf("disabled()").get("status"));
        assertEquals(true, server.testNamed("manual()").get("manual"));
        assertEquals(false, passes.get("manual"));
        assertEquals(true, server.resultOf("expectedToFail()").get("expectedToFail"));
        assertEquals(false, server.resultOf("passes()").get("expectedToFail"));
    }

    @Test
    public void sendsNothingWhenDisabled() {
        System.setProperty("meldato.enabled", "false");
        run();
        assertTrue(server.getTests().isEmpty());
    }
}
