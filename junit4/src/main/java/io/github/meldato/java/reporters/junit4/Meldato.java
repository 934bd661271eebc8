package io.github.meldato.java.reporters.junit4;

import static io.github.meldato.java.commons.cons.ResultStatus.FAILED;
import static io.github.meldato.java.commons.cons.ResultStatus.PASSED;
import static io.github.meldato.java.commons.cons.ResultStatus.SKIPPED;
import static io.github.meldato.java.commons.utils.PackageUtils.extractClassName;
import static io.github.meldato.java.commons.utils.PackageUtils.extractNamespace;
import static java.lang.System.currentTimeMillis;

import io.github.meldato.java.client.model.TestcaseRequest;
import io.github.meldato.java.commons.annotations.ExpectedFailure;
import io.github.meldato.java.commons.annotations.Manual;
import io.github.meldato.java.commons.cons.ResultStatus;
import io.github.meldato.java.commons.pojos.TestData;
import io.github.meldato.java.reporter.MeldatoReporter;

import org.junit.runner.Description;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

/**
 * JUnit 4 listener that reports each test through one static reporter; the current test and its
 * data live in that reporter, not in this listener.
 */
public class Meldato extends RunListener {

    private static MeldatoReporter meldatoReporter = new MeldatoJunit4Reporter();

    public void testStarted(Description description) {
        // The test case is registered before the start time is taken, so time spent creating it is
        // left out of the test's duration.
        createTest(description);
        createTestData(description);
    }

    public void testFailure(Failure failure) {
        // Message and stack trace are joined by a newline into the one stored error text.
        setStatus(FAILED, failure.getMessage() + "\n" + failure.getTrace());
    }

    public void testAssumptionFailure(Failure failure) {
        setStatus(SKIPPED, null);
    }

    public void testIgnored(Description description) {
        // JUnit starts and finishes no ignored test, so it is created and its result sent here.
        testStarted(description);
        setStatus(SKIPPED, null);
        testFinished(description);
    }

    public void testFinished(Description description) {
        TestData testData = meldatoReporter.getTestData();
        if (testData != null) {
            // No status by the end means no failure, assumption failure or ignore was seen, so the
            // test counts as passed.
            if (testData.getResultStatus() == null) {
                setStatus(PASSED, null);
            }
            meldatoReporter.createResult();
        }
    }

    /**
     * Requires test data to exist. Also stamps the end time, so the first status set marks when
     * the test ended.
     */
    private void setStatus(ResultStatus resultStatus, String error) {
        TestData testData = meldatoReporter.getTestData();
        testData.setEndTimeInMs(currentTimeMillis());
        testData.setResultStatus(resultStatus);
        // Only failures keep an error text; skipped and passed tests drop it.
        if (resultStatus == FAILED) {
            testData.setError(error);
        }
    }

    private void createTestData(Description description) {
        TestData testData = TestData.builder()
                                    .isExpectedToFail(description.getAnnotation(ExpectedFailure.class) != null)
                                    .startTimeInMs(currentTimeMillis())
                                    .build();
        meldatoReporter.setTestData(testData);
    }

    private void createTest(Description description) {
        String fullyQualifiedClassName = description.getClassName();
        TestcaseRequest testCaseRequest = new TestcaseRequest()
                                              .name(description.getMethodName())
                                              .className(extractClassName(fullyQualifiedClassName))
                                              .namespace(extractNamespace(fullyQualifiedClassName))
                                              .manual(description.getAnnotation(Manual.class) != null);
        meldatoReporter.setCurrentTest(meldatoReporter.createTest(testCaseRequest));
    }

}
