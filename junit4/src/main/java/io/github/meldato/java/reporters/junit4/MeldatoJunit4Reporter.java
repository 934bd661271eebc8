package io.github.meldato.java.reporters.junit4;

import io.github.meldato.java.reporter.MeldatoTestcaseReporter;

import org.junit.AssumptionViolatedException;

public class MeldatoJunit4Reporter extends MeldatoTestcaseReporter {

    public void checkTestHasAlreadyPassed(String testId) {
        // In retry mode, any test not among the earlier failures is skipped as already passed.
        if (isRetryMode() && getFailedTests().keySet().stream().noneMatch(testId::equals)) {
            throw new AssumptionViolatedException("Test already passed in previous execution");
        }
    }
}
