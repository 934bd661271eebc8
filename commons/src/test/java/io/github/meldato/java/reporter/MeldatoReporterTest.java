/*
 * Drives the shared reporter base through MeldatoTestcaseReporter and reads back what the server
 * behind the rule received. One test checks that a result carries the thread's TestData and that
 * the thread is cleared afterwards. The other checks that retry mode runs the per-test check and
 * fetches the failed tests only once.
 */
package io.github.meldato.java.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.github.meldato.java.client.model.Testcase;
import io.github.meldato.java.client.model.TestcaseRequest;
import io.github.meldato.java.commons.cons.ResultStatus;
import io.github.meldato.java.commons.pojos.TestData;
import io.github.meldato.java.server.MeldatoServerRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;

public class MeldatoReporterTest {

    @Rule
    public MeldatoServerRule meldato = new MeldatoServerRule();

    /**
     * Follows the order the base needs: create and set the current test, then set TestData, then
     * createResult, which reads both and clears them.
     */
    private static void report(MeldatoTestcaseReporter reporter, String name, ResultStatus status) {
        reporter.setCurrentTest(reporter.createTest(new TestcaseRequest().name(name).namespace("core")));
        reporter.setTestData(TestData.builder().startTimeInMs(1).endTimeInMs(2).resultStatus(status).error("why")
            .isExpectedToFail(true).build());
        reporter.createResult();
    }

    @Test
    public void createResultSendsTheTestDataAndClearsTheThread() {
        MeldatoTestcaseReporter reporter = new MeldatoTestcaseReporter();
        report(reporter, "sample", ResultStatus.FAILED);
        assertNull(reporter.getCurrentTest());
        assertNull(reporter.getTestData());
        Map<String, Object> result = meldato.getServer().resultOf("sample");
        // The result points at the created test by its server id.
        assertEquals(meldato.getServer().testNamed("sample").get("id"), result.get("targetId"));
        assertEquals("TESTCASE", result.get("resultType"));
        assertEquals("FAILED", result.get("status"));
        assertEquals(List.of(1, 2, "why", true), List.of(result.get("startTime"), result.get("endTime"),
            result.get("error"), result.get("expectedToFail")));
    }

    @Test
    public void retryModeChecksEachTestAgainstTheTestsThatFailedBefore() {
        report(new MeldatoTestcaseReporter(), "fails", ResultStatus.FAILED);
        report(new MeldatoTestcaseReporter(), "passes", ResultStatus.PASSED);
        List<String> checked = new ArrayList<>();
        // Records every id passed to the check, so the test can see which tests retry mode
        // checked.
        MeldatoTestcaseReporter retry = new MeldatoTestcaseReporter() {
            @Override
            public void checkTestHasAlreadyPassed(String testId) {
                checked.add(testId);
            }
        };
        // Set before createTest so that isRetryMode is true and the check runs.
        System.setProperty("meldato.retry", "true");
        Testcase fails = retry.createTest(new TestcaseRequest().name("fails").namespace("core"));
        assertEquals(List.of(fails.getId()), checked);
        // 'passes' was reported PASSED, so 'fails' is the only failed test and the only key.
        assertEquals(Set.of(fails.getId()), retry.getFailedTests().keySet());
        // 'passes' now has a failed result too, yet the same key set comes back because
        // getFailedTests keeps its first fetch.
        report(new MeldatoTestcaseReporter(), "passes", ResultStatus.FAILED);
        assertEquals("fetched once", Set.of(fails.getId()), retry.getFailedTests().keySet());
    }
}
