package io.github.meldato.java.reporters.testng;

import io.github.meldato.java.reporter.MeldatoTestcaseReporter;

import org.testng.SkipException;

public class MeldatoTestNgReporter extends MeldatoTestcaseReporter {

    @Override
    public void checkTestHasAlreadyPassed(String testId) {
        // In retry mode, only tests listed as previously failed run again; outside retry mode
        // nothing is skipped.
        if(isRetryMode() && getFailedTests().keySet().stream()
                .noneMatch(testId::equals)) {
            throw new SkipException("Test already passed in previous execution");
        }
    }
}
