package io.github.meldato.java.reporters.testng;

import io.github.meldato.java.client.model.TestcaseRequest;
import io.github.meldato.java.commons.annotations.ExpectedFailure;
import io.github.meldato.java.commons.annotations.Manual;
import io.github.meldato.java.commons.cons.ResultStatus;
import io.github.meldato.java.commons.pojos.TestData;
import io.github.meldato.java.commons.utils.PackageUtils;
import io.github.meldato.java.reporter.MeldatoReporter;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestResult;
import org.testng.SkipException;

public class  Meldato implements ITestListener {

    private static MeldatoReporter meldatoReporter;

    static {
        meldatoReporter = new MeldatoTestNgReporter();
    }

    /**
     * Builds the display name with parameters. For example, method login with parameters 1 and
     * null gives "login [1,null]"; a test without parameters keeps the bare method name.
     */
    private static String getTestcaseName(ITestResult result) {
        String testCaseName = result.getMethod().getMethodName();
        if(result.getParameters().length > 0) {
            String delimitedParams = Arrays.stream(result.getParameters())
                    .map(String::valueOf)
                    .collect(Collectors.joining(","));
            testCaseName += " [" + delimitedParams + "]";
        }
        return testCaseName;
    }

    @Override
    public void onStart(ITestContext context) {
    }

    @Override
    // Throwing a SkipException here keeps the test from being executed
    public void onTestStart(ITestResult result) {
        Method testMethod = result.getMethod().getConstructorOrMethod().getMethod();
        // The test is created and its data stored before the manual check throws, so a skipped
        // manual test still has a current test and test data for onTestSkipped to report.
        createTest(result, testMethod);

        createTestData(testMethod);

        // Manual tests are skipped
        if(testMethod.isAnnotationPresent(Manual.class)) {
            throw new SkipException("Test marked as manual");
        }
    }

    @Override
    public void onTestSuccess(ITestResult result) {
        createResult(result, ResultStatus.PASSED);
    }

    @Override
    public void onTestSkipped(ITestResult result) {
        // A skip can arrive before any test was created here; in that case nothing is reported.
        if(meldatoReporter.getCurrentTest() != null) {
            createResult(result, ResultStatus.SKIPPED);
        }
    }

    @Override
    public void onTestFailure(ITestResult result) {
        createResult(result, ResultStatus.FAILED);
    }

    private void createTest(ITestResult result, Method testMethod) {
        String fullyQualifiedClassName = result.getTestClass().getName();
        TestcaseRequest testCaseRequest = new TestcaseRequest()
                .name(getTestcaseName(result))
                .className(PackageUtils.extractClassName(fullyQualifiedClassName))
                .namespace(PackageUtils.extractNamespace(fullyQualifiedClassName))
                .manual(testMethod.isAnnotationPresent(Manual.class));
        // The created test becomes current, and later callbacks for this test report against it.
        meldatoReporter.setCurrentTest(meldatoReporter.createTest(testCaseRequest));
    }

    private void createTestData(Method testMethod) {
        TestData testData = TestData.builder()
                .isExpectedToFail(testMethod.isAnnotationPresent(ExpectedFailure.class))
                .build();
        meldatoReporter.setTestData(testData);
    }

    private void createResult(ITestResult result, ResultStatus resultStatus) {
        // toBuilder keeps the expected-failure flag set in onTestStart, so test data must already
        // be stored.
        TestData testData = meldatoReporter.getTestData().toBuilder()
                .startTimeInMs(result.getStartMillis())
                .endTimeInMs(result.getEndMillis())
                .resultStatus(resultStatus)
                .build();

        if(ResultStatus.FAILED == resultStatus) {
            // Only failed results carry the stack trace as their error.
            testData.setError(ExceptionUtils.getStackTrace(result.getThrowable()));
        }

        meldatoReporter.setTestData(testData);
        meldatoReporter.createResult();
    }

    @Override
    public void onTestFailedButWithinSuccessPercentage(ITestResult result) { }

    @Override
    public void onFinish(ITestContext context) { }
}
