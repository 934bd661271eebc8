/*
 * Runs the sample story through a JBehave Embedder whose only story reporter is Meldato, then
 * checks what reached the server of MeldatoServerRule. run wires the loader, SampleSteps and
 * controls, then runs stories/sample.story; stepStatuses reads back one scenario's step statuses
 * in order. The second test expects nothing sent with meldato.enabled set to false.
 */
package io.github.meldato.java.reporters.jbehave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.github.meldato.java.server.MeldatoServerRule;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jbehave.core.configuration.MostUsefulConfiguration;
import org.jbehave.core.embedder.Embedder;
import org.jbehave.core.io.LoadFromClasspath;
import org.jbehave.core.reporters.StoryReporterBuilder;
import org.jbehave.core.steps.InstanceStepsFactory;
import org.junit.Rule;
import org.junit.Test;

/**
 * Covers the cast in stepStatuses of the untyped stepResults value to a list of maps.
 */
@SuppressWarnings("unchecked")
public class MeldatoTest {

    @Rule
    public MeldatoServerRule meldato = new MeldatoServerRule();

    private static void run() {
        Embedder embedder = new Embedder();
        embedder.useConfiguration(new MostUsefulConfiguration()
            .useStoryLoader(new LoadFromClasspath(MeldatoTest.class))
            .useStoryReporterBuilder(new StoryReporterBuilder().withReporters(new Meldato())));
        embedder.useStepsFactory(new InstanceStepsFactory(embedder.configuration(), new SampleSteps()));
        // Ignoring failures keeps the failing scenario from making runStoriesAsPaths throw before
        // any assertion runs.
        embedder.embedderControls().doIgnoreFailureInStories(true).doGenerateViewAfterStories(false);
        embedder.runStoriesAsPaths(List.of("stories/sample.story"));
    }

    private List<Object> stepStatuses(String scenario) {
        return ((List<Map<String, Object>>) meldato.getServer().resultOf(scenario).get("stepResults")).stream()
            .map(stepResult -> stepResult.get("status")).collect(Collectors.toList());
    }

    @Test
    public void reportsEachScenarioWithItsResult() {
        run();
        // Seven tests: passes, fails, pending, manual and expected to fail once each, plus counts
        // once per example row.
        assertEquals(7, meldato.getServer().getTests().size());
        Map<String, Object> passes = meldato.getServer().testNamed("passes");
        assertEquals("sample.story", passes.get("featureName"));
        assertEquals("stories/sample.story", passes.get("namespace"));
        assertEquals("In order to see each scenario's result\nAs a tester\nI want to see what the reporter sent",
            passes.get("featureDescription"));
        // The background step takes index 0 and the scenario's own steps continue from 1.
        assertEquals("[{index=0, text=Given a clean state, dataTableRows=[]}]", passes.get("backgroundSteps").toString());
        assertEquals("[{index=1, text=When it passes, dataTableRows=[]}, {index=2, text=!-- When it passes, dataTableRows=[]}, "
            + "{index=3, text=Then it is tidy, dataTableRows=[]}]", passes.get("steps").toString());
        assertEquals(List.of("@sample", "@smoke"), passes.get("tags"));
        assertEquals("PASSED", meldato.getServer().resultOf("passes").get("status"));
        // Background step first, then the three scenario steps; the step beginning with !-- is
        // expected as SKIPPED.
        assertEquals(List.of("PASSED", "PASSED", "SKIPPED", "PASSED"), stepStatuses("passes"));
        Map<String, Object> failed = meldato.getServer().resultOf("fails");
        assertEquals("FAILED", failed.get("status"));
        assertEquals(List.of("PASSED", "FAILED", "PASSED"), stepStatuses("fails"));
        // The AssertionError thrown by SampleSteps.itFails shows as a cause, so the stored error
        // is the trace of an exception wrapping it.
        assertTrue(failed.get("error").toString().contains("Caused by: java.lang.AssertionError: broken"));
        assertEquals(false, failed.get("expectedToFail"));
        assertEquals("PENDING", meldato.getServer().resultOf("pending").get("status"));
        assertEquals(List.of("PASSED", "PENDING", "PASSED"), stepStatuses("pending"));
        // Each counts test holds the header row at index 0 and its value row at index 1; sorting
        // removes any dependence on the order of getTests.
        assertEquals(List.of("[{index=0, cells=[{index=0, value=count}]}, {index=1, cells=[{index=0, value=1}]}]",
            "[{index=0, cells=[{index=0, value=count}]}, {index=1, cells=[{index=0, value=2}]}]"),
            meldato.getServer().getTests().values().stream().filter(test -> "counts".equals(test.get("name")))
                .map(test -> test.get("dataRows").toString()).sorted().collect(Collectors.toList()));
        assertEquals(true, meldato.getServer().testNamed("manual").get("manual"));
        // The manual scenario is expected as SKIPPED with an empty step result list.
        assertEquals("SKIPPED", meldato.getServer().resultOf("manual").get("status"));
        assertEquals(List.of(), stepStatuses("manual"));
        assertEquals(true, meldato.getServer().resultOf("expected to fail").get("expectedToFail"));
    }

    @Test
    public void sendsNothingWhenDisabled() {
        System.setProperty("meldato.enabled", "false");
        run();
        assertTrue(meldato.getServer().getTests().isEmpty());
    }
}
