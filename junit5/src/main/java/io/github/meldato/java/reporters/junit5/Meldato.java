/*
 * Reports JUnit Platform test runs to Meldato, one test leaf at a time. When a test starts,
 * createTest builds a testcase request from its display name, tags and source class, and stores
 * the created test as the reporter's current test. createTestData then records the start time and
 * whether the test is expected to fail. When the test finishes or is skipped, createResult stamps
 * the end time, maps the outcome to a status and hands the result to the shared static reporter,
 * so createTest and createTestData must run before createResult for each test.
 */
package io.github.meldato.java.reporters.junit5;

import io.github.meldato.java.client.model.TestcaseRequest;
import io.github.meldato.java.commons.cons.ResultStatus;
import io.github.meldato.java.commons.pojos.TestData;
import io.github.meldato.java.commons.utils.PackageUtils;
import io.github.meldato.java.reporter.MeldatoReporter;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.platform.commons.util.ExceptionUtils;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.TestSource;
import org.junit.platform.engine.TestTag;
import org.junit.platform.engine.reporting.ReportEntry;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.TestPlan;

public class Meldato implements TestExecutionListener {


  /**
   * Shared by every listener instance. Loading MeldatoJunit5Reporter runs its static check, which
   * can end the JVM before any test runs.
   */
  private static MeldatoReporter meldatoReporter = new MeldatoJunit5Reporter();

  /**
   * Set in testPlanExecutionStarted, which must come before any skipped container so its children
   * can be looked up.
   */
  private TestPlan testPlan;

  /**
   * Keeps the tag names in the identifier's order, such as tags Manual and Smoke giving [Manual,
   * Smoke], and gives an empty list for an untagged test.
   */
  private static List<String> getTags(TestIdentifier testIdentifier) {
    return testIdentifier.getTags().stream().map(TestTag::getName).collect(Collectors.toList());
  }

  /**
   * ABORTED results, such as a failed assumption, are reported as SKIPPED and any unknown status as
   * FAILED, so only SUCCESSFUL counts as PASSED.
   */
  private static ResultStatus getResultStatus(TestExecutionResult testExecutionResult) {
    ResultStatus resultStatus;
    switch (testExecutionResult.getStatus()) {
      case FAILED:
        resultStatus = ResultStatus.FAILED;
        break;
      case ABORTED:
        resultStatus = ResultStatus.SKIPPED;
        break;
      case SUCCESSFUL:
        resultStatus = ResultStatus.PASSED;
        break;
      default:
        resultStatus = ResultStatus.FAILED;
    }

    return resultStatus;
  }

  @Override
  public void executionStarted(TestIdentifier testIdentifier) {
    // Containers such as classes are ignored, so only test leaves are reported.
    if (testIdentifier.isTest()) {
      createTest(testIdentifier);
      createTestData(testIdentifier);
    }
  }

  @Override
  public void executionFinished(TestIdentifier testIdentifier,
      TestExecutionResult testExecutionResult) {
    if (testIdentifier.isTest()) {
      createResult(testExecutionResult);
    }
  }

  @Override
  public void executionSkipped(TestIdentifier testIdentifier, String reason) {
    if (testIdentifier.isTest()) {
      createTest(testIdentifier);
      createTestData(testIdentifier);
      // Null tells createResult the test was skipped, so it sets SKIPPED without mapping an
      // execution result.
      createResult(null);
    } else {
      // A skipped container, such as a disabled class, gets no callback for its tests, so each is
      // skipped here.
      testPlan.getChildren(testIdentifier).forEach(child -> executionSkipped(child, reason));
    }
  }

  /**
   * Relies on the test data that createTestData stored on the reporter for this test.
   */
  private void createResult(TestExecutionResult testExecutionResult) {
    TestData testData = meldatoReporter.getTestData();
    testData.setEndTimeInMs(System.currentTimeMillis());

    if (testExecutionResult == null) {
      testData.setResultStatus(ResultStatus.SKIPPED);
    } else {
      ResultStatus resultStatus = getResultStatus(testExecutionResult);
      testData.setResultStatus(resultStatus);

      // Only a failure carries an error text, which is null when the result has no throwable.
      if (resultStatus == ResultStatus.FAILED) {
        testData.setError(
            testExecutionResult.getThrowable().map(ExceptionUtils::readStackTrace).orElse(null));
      }
    }
    meldatoReporter.createResult();
  }

  private void createTest(TestIdentifier testIdentifier) {
    // The tag match is exact and case-sensitive, so a tag "Manual" marks the test manual but
    // "manual" does not.
    TestcaseRequest testcaseRequest =
        new TestcaseRequest()
            .name(testIdentifier.getDisplayName())
            .manual(getTags(testIdentifier).contains("Manual"))
            .tags(getTags(testIdentifier));

    Optional<TestSource> testSource = testIdentifier.getSource();

    // Only a MethodSource names the test's class; a test with another source is sent without one.
    if (testSource.isPresent() && testSource.get() instanceof MethodSource) {
      String fullyQualifiedClassName = ((MethodSource) testSource.get()).getClassName();
      testcaseRequest.setClassName(PackageUtils.extractClassName(fullyQualifiedClassName));
      testcaseRequest.setNamespace(PackageUtils.extractNamespace(fullyQualifiedClassName));
    }

    // The reporter's returned test becomes current, so the later result is attached to it.
    meldatoReporter.setCurrentTest(meldatoReporter.createTest(testcaseRequest));
  }

  private void createTestData(TestIdentifier testIdentifier) {
    // The start time is taken here, just after the testcase is created, and the test counts as
    // expected to fail only with the exact tag "ExpectedToFail".
    TestData testData =
        TestData.builder()
            .startTimeInMs(System.currentTimeMillis())
            .isExpectedToFail(getTags(testIdentifier).contains("ExpectedToFail"))
            .build();
    meldatoReporter.setTestData(testData);
  }

  /**
   * Published report entries are not sent to Meldato.
   */
  @Override
  public void reportingEntryPublished(TestIdentifier testIdentifier, ReportEntry entry) {
  }

  @Override
  public void testPlanExecutionStarted(TestPlan testPlan) {
    this.testPlan = testPlan;
  }

  @Override
  public void testPlanExecutionFinished(TestPlan testPlan) {
    // do nothing
  }

  @Override
  public void dynamicTestRegistered(TestIdentifier testIdentifier) {
    // do nothing
  }
}
