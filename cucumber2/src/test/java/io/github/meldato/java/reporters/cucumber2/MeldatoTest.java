/*
 * Runs the sample features through Cucumber's CLI with the Meldato formatter as a plugin, then
 * checks what reached the server behind the rule. It covers feature name, description and tags,
 * background and scenario steps with their indexes and data tables, result status, timing, errors,
 * attachments, outlines, ambiguous steps and manual scenarios. A second test turns reporting off
 * and expects the server to stay empty.
 */
package io.github.meldato.java.reporters.cucumber2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cucumber.api.cli.Main;

import io.github.meldato.java.reporter.exception.ManualTestSkipException;
import io.github.meldato.java.reporters.cucumber2.glue.SampleSteps;
import io.github.meldato.java.server.MeldatoServerRule;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

@SuppressWarnings("unchecked")
public class MeldatoTest {

    @Rule
    public MeldatoServerRule meldato = new MeldatoServerRule();

    /**
     * The step counter is static, so it is reset before each run.
     */
    private static void run() throws IOException {
        SampleSteps.counted = 0;
        Main.run(new String[] {"--plugin", Meldato.class.getName(), "--glue", SampleSteps.class.getPackage().getName(),
            "classpath:features"}, MeldatoTest.class.getClassLoader());
    }

    @Test
    public void reportsEachScenarioWithItsResult() {
        // The manual scenario's exception leaves Main.run. The checks below read what the server
        // had received by then.
        ManualTestSkipException manualSkip = assertThrows(ManualTestSkipException.class, MeldatoTest::run);
        assertEquals("Manual scenario skipped: manual", manualSkip.getMessage());
        assertEquals(9, meldato.getServer().getTests().size());
        Map<String, Object> passes = meldato.getServer().testNamed("passes");
        assertEquals("Sample", passes.get("featureName"));
        assertEquals("  A feature that the reporter runs.", passes.get("featureDescription"));
        assertEquals(List.of("@sample"), passes.get("tags"));
        // The @ExpectedFailure tag also sets expectedToFail on the result.
        assertEquals(List.of("@sample", "@ExpectedFailure"), meldato.getServer().testNamed("fails").get("tags"));
        // Background steps are indexed from 0 and carry their data table: a header row 'name' and
        // a value row 'alice'.
        assertEquals("[{index=0, text=Given the users, dataTableRows=[{index=0, cells=[{index=0, value=name}]}, "
            + "{index=1, cells=[{index=0, value=alice}]}]}]", passes.get("backgroundSteps").toString());
        // Scenario steps keep their pickle positions after the single background step, so they
        // start at index 1.
        assertEquals("[{index=1, text=When it passes, dataTableRows=[]}, {index=2, text=And the users, dataTableRows=[{index=0, "
            + "cells=[{index=0, value=a}, {index=1, value=b}]}]}, {index=3, text=And it counts 3, dataTableRows=[]}]", passes.get("steps").toString());
        Map<String, Object> passed = meldato.getServer().resultOf("passes");
        assertEquals("PASSED", passed.get("status"));
        assertEquals("SCENARIO", passed.get("resultType"));
        assertEquals(passes.get("featureId"), passed.get("groupId"));
        assertTrue((Long) passed.get("endTime") >= (Long) passed.get("startTime"));
        List<Map<String, Object>> stepResults = (List<Map<String, Object>>) passed.get("stepResults");
        // One background step plus three scenario steps; hooks are not counted.
        assertEquals(4, stepResults.size());
        // The counting step sleeps 5 ms, so its nanosecond duration, cut down to milliseconds, is
        // at least 5.
        assertTrue((Integer) stepResults.get(3).get("durationInMs") >= 5 && (Integer) stepResults.get(3).get("durationInMs") < 1000);
        Map<String, Object> failed = meldato.getServer().resultOf("fails");
        assertEquals("FAILED", failed.get("status"));
        assertTrue(failed.get("error").toString().startsWith("java.lang.AssertionError: broken"));
        assertEquals(true, failed.get("expectedToFail"));
        // Step result 1 is the scenario's own failing step, after the background step at index 0.
        assertEquals("FAILED", ((List<Map<String, Object>>) failed.get("stepResults")).get(1).get("status"));
        Map<String, Object> undefined = meldato.getServer().resultOf("undefined");
        assertEquals("UNDEFINED", undefined.get("status"));
        assertEquals("Line: 21, Undefined step : nobody wrote this step", undefined.get("error"));
        // Each example row of the outline becomes its own test, and two of them carry the name
        // 'outline'.
        assertEquals(2, meldato.getServer().getTests().values().stream().filter(test -> "outline".equals(test.get("name"))).count());
        // The text the glue embeds arrives as one base64 attachment with its mime type.
        assertEquals("[{mimeType=text/plain, base64EncodedByteArray=aGVsbG8=}]", meldato.getServer().resultOf("attaches").get("attachments").toString());
        assertEquals("[{index=1, text=When it reads, dataTableRows=[]}]", meldato.getServer().testNamed("reads").get("steps").toString());
        assertEquals("PASSED", meldato.getServer().resultOf("reads").get("status"));
        // Two glue patterns match 'it is ambiguous', so both the step result and the scenario are
        // AMBIGUOUS.
        assertEquals("AMBIGUOUS", meldato.getServer().resultOf("ambiguous").get("status"));
        assertEquals("AMBIGUOUS", ((List<Map<String, Object>>) meldato.getServer().resultOf("ambiguous").get("stepResults")).get(1).get("status"));
        assertEquals(true, meldato.getServer().testNamed("manual").get("manual"));
        assertEquals("SKIPPED", meldato.getServer().resultOf("manual").get("status"));
        assertEquals(3 + 1 + 2, SampleSteps.counted);
    }

    @Test
    public void sendsNothingWhenDisabled() throws IOException {
        // With the property false, setEventPublisher registers no handlers, so nothing is sent and
        // no manual-skip exception ends the run.
        System.setProperty("meldato.enabled", "false");
        run();
        assertTrue(meldato.getServer().getTests().isEmpty());
    }
}
