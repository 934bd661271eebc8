package io.github.meldato.java.reporters.jbehave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.github.meldato.java.server.MeldatoServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jbehave.core.configuration.MostUsefulConfiguration;
import org.jbehave.core.embedder.Embedder;
import org.jbehave.core.io.LoadFromClasspath;
import org.jbehave.core.reporters.StoryReporterBuilder;
import org.jbehave.core.steps.InstanceStepsFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

@SuppressWarnings("unchecked")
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

    private static void run() {
        Embedder embedder = new Embedder();
        embedder.useConfiguration(new MostUsefulConfiguration()
            .useStoryLoader(new LoadFromClasspath(MeldatoTest.class))
            .useStoryReporterBuilder(new StoryReporterBuilder().withReporters(new Meldato())));
        embedder.useStepsFactory(new InstanceStepsFactory(embedder.configuration(), new SampleSteps()));
        embedder.embedderControls().doIgnoreFailureInStories(true).doGenerateViewAfterStories(false);
        embedder.runStoriesAsPaths(List.of("stories/sample.story"));
    }

    private List<Object> stepStatuses(String scenario) {
        return ((List<Map<String, Object>>) server.resultOf(scenario).get("stepResults")).stream()
            .map(stepResult -> stepResult.get("status")).collect(Collectors.toList());
    }

    @Test
    public void reportsEachScenarioWithItsResult() {
        run();
        assertEquals(7, server.getTests().size());
        Map<String, Object> passes = server.testNamed("passes");
        assertEquals("sample.story", passes.get("featureName"));
        assertEquals("stories/sample.story", passes.get("namespace"));
        assertEquals("In order to see each scenario's result\nAs a tester\nI want to see what the reporter sent",
            passes.get("featureDescription"));
        assertEquals("[{index=0, text=Given a clean state, dataTableRows=[]}]", passes.get("backgroundSteps").toString());
        assertEquals("[{index=1, text=When it passes, dataTableRows=[]}, {index=2, text=!-- When it passes, dataTableRows=[]}, "
            + "{index=3, text=Then it is tidy, dataTableRows=[]}]", passes.get("steps").toString());
        assertEquals(List.of("@sample", "@smoke"), passes.get("tags"));
        assertEquals("PASSED", server.resultOf("passes").get("status"));
        assertEquals(List.of("PASSED", "PASSED", "SKIPPED", "PASSED"), stepStatuses("passes"));
        Map<String, Object> failed = server.resultOf("fails");
        assertEquals("FAILED", failed.get("status"));
        assertEquals(List.of("PASSED", "FAILED", "PASSED"), stepStatuses("fails"));
        assertTrue(failed.get("error").toString().contains("Caused by: java.lang.AssertionError: broken"));
        assertEquals(false, failed.get("expectedToFail"));
        assertEquals("PENDING", server.resultOf("pending").get("status"));
        assertEquals(List.of("PASSED", "PENDING", "PASSED"), stepStatuses("pending"));
        assertEquals(List.of("[{index=0, cells=[{index=0, value=count}]}, {index=1, cells=[{index=0, value=1}]}]",
            "[{index=0, cells=[{index=0, value=count}]}, {index=1, cells=[{index=0, value=2}]}]"),
            server.getTests().values().stream().filter(test -> "counts".equals(test.get("name")))
                .map(test -> test.get("dataRows").toString()).sorted().collect(Collectors.toList()));
        assertEquals(true, server.testNamed("manual").get("manual"));
        assertEquals("SKIPPED", server.resultOf("manual").get("status"));
        assertEquals(List.of(), stepStatuses("manual"));
        assertEquals(true, server.resultOf("expected to fail").get("expectedToFail"));
    }

    @Test
    public void sendsNothingWhenDisabled() {
        System.setProperty("meldato.enabled", "false");
        run();
        assertTrue(server.getTests().isEmpty());
    }
}
