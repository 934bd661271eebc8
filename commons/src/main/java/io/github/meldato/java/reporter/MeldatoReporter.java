package io.github.meldato.java.reporter;

import io.github.meldato.java.client.api.MeldatoApi;
import io.github.meldato.java.client.model.TestResultRequest;
import io.github.meldato.java.commons.pojos.TestData;
import io.github.meldato.java.commons.utils.PropertyUtils;

import java.util.Map;

/**
 * Core of every Meldato reporter: creates tests and their results at the Meldato server, and keeps
 * the current test and its TestData, one of each per thread.
 *
 * @param <T> the test that the server creates
 * @param <R> the request that the test is created from
 */
public abstract class MeldatoReporter<T, R> {

    private final ThreadLocal<T> currentTest = new ThreadLocal<>();
    private final ThreadLocal<TestData> testData = new ThreadLocal<>();
    private Map<String, TestResultRequest> failedTests;

    static {
        PropertyUtils.loadPropertiesFromAbsolute("meldato.properties");
    }

    public static boolean isMeldatoEnabled() {
        return Boolean.parseBoolean(PropertyUtils.prop("meldato.enabled", "false"));
    }

    public static boolean isRetryMode() {
        return Boolean.parseBoolean(PropertyUtils.prop("meldato.retry", "false"));
    }

    protected static MeldatoApi api() {
        return new MeldatoApi(PropertyUtils.prop("meldato.url", "http://localhost:8090"));
    }

    public T getCurrentTest() {
        return currentTest.get();
    }

    public void setCurrentTest(T test) {
        currentTest.set(test);
    }

    public TestData getTestData() {
        return testData.get();
    }

    public void setTestData(TestData data) {
        testData.set(data);
    }

    /**
     * Creates the test at the server; in retry mode, checks it against the tests that failed before.
     */
    public T createTest(R request) {
        T test = send(request);
        if (isRetryMode()) {
            checkTestHasAlreadyPassed(getId(test));
        }
        return test;
    }

    /**
     * A framework's reporter overrides this to skip a test that is not among the failed ones.
     */
    public void checkTestHasAlreadyPassed(String testId) {
    }

    /**
     * The server's failed tests, keyed by test id, fetched once.
     */
    public synchronized Map<String, TestResultRequest> getFailedTests() {
        if (failedTests == null) {
            failedTests = api().getFailedTests();
        }
        return failedTests;
    }

    public void createResult() {
        createResult(newResultRequest(getCurrentTest()));
    }

    /**
     * Fills the request from the thread's TestData and sends it; then the thread has no current test
     * and no TestData.
     */
    public void createResult(TestResultRequest request) {
        TestData data = getTestData();
        request.setStatus(data.getResultStatus() == null ? null : data.getResultStatus().name());
        request.setStartTime(data.getStartTimeInMs());
        request.setEndTime(data.getEndTimeInMs());
        request.setError(data.getError());
        request.setExpectedToFail(data.isExpectedToFail());
        request.setRetryCount(data.getRetryCount());
        api().createResult(request);
        currentTest.remove();
        testData.remove();
    }

    protected abstract T send(R request);

    protected abstract String getId(T test);

    /**
     * A result request for the test, naming it and its result type.
     */
    protected abstract TestResultRequest newResultRequest(T test);
}
