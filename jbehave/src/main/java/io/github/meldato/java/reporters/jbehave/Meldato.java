/*
 * Turns JBehave reporter callbacks into Meldato tests and results. beforeStory stores the story.
 * beforeScenario either builds a test at once or, for a scenario with examples, stores it so that
 * each example() call builds one test per table row. Step outcome callbacks add timed StepResult
 * entries to a per-thread list, which createResult sends when the scenario or the next example
 * starts. All state lives in static thread locals plus one shared reporter, so the callbacks must
 * come in JBehave's order on one thread: story, then scenario or example, then beforeStep before
 * each outcome.
 */
package io.github.meldato.java.reporters.jbehave;

import io.github.meldato.java.client.model.DataTableCell;
import io.github.meldato.java.client.model.DataTableRow;
import io.github.meldato.java.client.model.ScenarioRequest;
import io.github.meldato.java.client.model.StepResult;
import io.github.meldato.java.client.model.TestStep;
import io.github.meldato.java.commons.cons.ResultStatus;
import io.github.meldato.java.commons.pojos.TestData;
import io.github.meldato.java.reporter.MeldatoScenarioReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jbehave.core.annotations.AfterScenario;
import org.jbehave.core.annotations.Scope;
import org.jbehave.core.configuration.Keywords;
import org.jbehave.core.model.ExamplesTable;
import org.jbehave.core.model.Lifecycle;
import org.jbehave.core.model.Scenario;
import org.jbehave.core.model.Story;
import org.jbehave.core.reporters.NullStoryReporter;

/**
 * JBehave story reporter that sends scenarios and their results to Meldato.
 * Executions of the reporting methods are wrapped by MeldatoAspect and only
 * run when Meldato is enabled.
 */
public class Meldato extends NullStoryReporter {
  /**
   * One reporter is shared by every instance; the current test and its TestData are stored on it
   * here and read back later by the step and result methods.
   */
  private static final MeldatoScenarioReporter meldatoReporter = new MeldatoJBehaveReporter();

  /**
   * Story and scenario are inheritable, so threads started from a reporting thread see them; the
   * step timer and step list below are not.
   */
  private static final ThreadLocal<Story> currentStory = new InheritableThreadLocal<>();
  private static final ThreadLocal<Scenario> currentScenario = new InheritableThreadLocal<>();
  private static final ThreadLocal<Long> stepStartTime = new ThreadLocal<>();
  private static final ThreadLocal<List<StepResult>> stepResults = new ThreadLocal<>();

  private static void setUpNewScenario(Scenario scenario, Map<String, String> currentTableRow) {
    // The start time is taken before createTest, so building and sending the request counts toward
    // the test's duration.
    long startTime = System.currentTimeMillis();

    createTest(scenario, currentTableRow);
    TestData testData = TestData.builder()
        .startTimeInMs(startTime)
        .isExpectedToFail(scenario.getMeta().getPropertyNames().contains("ExpectedFailure"))
        .build();
    meldatoReporter.setTestData(testData);

    // clear stepResults
    stepResults.set(new ArrayList<>());
  }

  private static void createTest(Scenario scenario, Map<String, String> currentTableRow) {
    // Needs beforeStory to have run on this thread, or story is null here.
    Story story = currentStory.get();

    // Step indices run on across the three lists: with 2 background, 3 scenario and 1 after step,
    // they are 0-1, 2-4 and 5, and the after steps are sent appended to the scenario steps.
    List<TestStep> backgroundSteps = getBackgroundSteps(story);
    List<TestStep> steps = getSteps(backgroundSteps.size(), scenario);
    List<TestStep> afterSteps = getAfterSteps(backgroundSteps.size() + steps.size(), story);

    ScenarioRequest scenarioRequest = new ScenarioRequest()
        .featureName(story.getName())
        .namespace(story.getPath())
        .featureDescription(story.getNarrative().asString(new Keywords()))
        .name(scenario.getTitle())
        .backgroundSteps(backgroundSteps)
        .steps(Stream.concat(steps.stream(), afterSteps.stream()).collect(Collectors.toList()))
        .tags(getTags(story, scenario))
        .manual(scenario.getMeta().getPropertyNames().contains("Manual"));

    // Only example rows carry a data table; plain scenarios pass null.
    if (currentTableRow != null) {
      scenarioRequest.setDataRows(mapToDataRows(scenario.getExamplesTable(), currentTableRow));
    }

    meldatoReporter.setCurrentTest(meldatoReporter.createTest(scenarioRequest));
  }

  /**
   * Returns two rows: row 0 holds the header names, row 1 the current example's values looked up
   * by header. For example, headers [a, b] with row {a=1, b=2} give cells (0,a),(1,b) and
   * (0,1),(1,2); a header missing from the map yields a null value.
   */
  private static List<DataTableRow> mapToDataRows(ExamplesTable examplesTable, Map<String, String> currentTableRow) {
    List<String> headers = examplesTable.getHeaders();

    List<DataTableCell> headerCells = IntStream
        .range(0, headers.size())
        .mapToObj(index -> new DataTableCell()
            .index(index)
            .value(headers.get(index)))
        .collect(Collectors.toList());
    DataTableRow headerRow = new DataTableRow()
        .index(0)
        .cells(headerCells);

    List<DataTableCell> dataTableCells = IntStream
        .range(0, headers.size())
        .mapToObj(cellIndex -> new DataTableCell()
            .index(cellIndex)
            .value(currentTableRow.get(headers.get(cellIndex))))
        .collect(Collectors.toList());
    DataTableRow dataTableRow = new DataTableRow()
        .index(1)
        .cells(dataTableCells);

    return Arrays.asList(headerRow, dataTableRow);
  }


  private static List<TestStep> getSteps(int startIndex, Scenario scenario) {
    return IntStream
        .range(0, scenario.getSteps().size())
        .mapToObj(index -> new TestStep()
            .index(index + startIndex)
            .text(scenario.getSteps().get(index)))
        .collect(Collectors.toList());
  }

  private static List<TestStep> getBackgroundSteps(Story story) {
    // Only the scenario-scoped before steps of the story's lifecycle count as background; they are
    // numbered from 0.
    List<String> beforeSteps = story.getLifecycle().getBeforeSteps(Scope.SCENARIO);
    if (beforeSteps.size() == 0) {
      return new ArrayList<>();
    }
    return IntStream
        .range(0, beforeSteps.size())
        .mapToObj(index -> new TestStep()
            .index(index)
            .text(beforeSteps.get(index)))
        .collect(Collectors.toList());
  }

  private static List<TestStep> getAfterSteps(int startIndex, Story story) {
    // SUCCESS-only after steps come first, then ANY ones; both are listed whatever the scenario's
    // actual outcome.
    List<String> afterSteps = story.getLifecycle().getAfterSteps(Scope.SCENARIO, AfterScenario.Outcome.SUCCESS);
    afterSteps.addAll(story.getLifecycle().getAfterSteps(Scope.SCENARIO, AfterScenario.Outcome.ANY));

    if (afterSteps.size() == 0) {
      return new ArrayList<>();
    }
    return IntStream
        .range(0, afterSteps.size())
        .mapToObj(index -> new TestStep()
            .index(index + startIndex)
            .text(afterSteps.get(index)))
        .collect(Collectors.toList());
  }

  private static List<String> getTags(Story story, Scenario scenario) {
    // Only meta property names become tags, and their values are ignored; "smoke" becomes
    // "@smoke". Story tags come before scenario tags, and duplicates are kept.
    Function<String, String> prefixTagWithAtSign = s -> "@" + s;

    Stream<String> storyTags = story
        .getMeta()
        .getPropertyNames()
        .stream()
        .map(prefixTagWithAtSign);
    Stream<String> scenarioTags = scenario
        .getMeta()
        .getPropertyNames()
        .stream()
        .map(prefixTagWithAtSign);

    return Stream
        .concat(storyTags, scenarioTags)
        .collect(Collectors.toList());
  }

  private static void createResult() {
    long endTime = System.currentTimeMillis();

    TestData testData = meldatoReporter.getTestData();
    testData.setEndTimeInMs(endTime);

    // A manual test is reported as SKIPPED whatever happened; its step list is empty because the
    // outcome callbacks record nothing for it.
    if (meldatoReporter.getCurrentTest().isManual()) {
      testData.setResultStatus(ResultStatus.SKIPPED);
    }

    meldatoReporter.createResult(stepResults.get());
  }

  private static void addToStepResults(long endTime, StepResult.StatusEnum resultStatus) {
    // The index is the list size before adding, so steps are numbered 0, 1, 2 in the order they
    // finish. The duration needs stepStartTime set by beforeStep or lifecyle on this thread.
    StepResult stepResult = new StepResult()
        .durationInMs(endTime - stepStartTime.get())
        .index(stepResults.get().size())
        .status(resultStatus);
    stepResults.get().add(stepResult);
  }

  @Override
  public void beforeStory(Story story, boolean givenStory) {
    currentStory.set(story);
  }

  @Override
  public void afterStory(boolean givenStory) {
    currentStory.remove();
  }

  @Override
  public void beforeScenario(Scenario scenario) {
    // if it is a Scenario with examples, the scenario will be set and
    // only processed on example()
    if (scenario.getExamplesTable().getRowCount() > 0) {
      currentScenario.set(scenario);
    } else {
      setUpNewScenario(scenario, null);
    }
  }

  @Override
  public void example(Map<String, String> tableRow) {
    // A test still set on the reporter is closed before the next row's test is built; the last
    // row's test is closed by afterScenario.
    if (meldatoReporter.getCurrentTest() != null) {
      createResult();
    }
    setUpNewScenario(currentScenario.get(), tableRow);
  }

  @Override
  public void afterScenario() {
    createResult();
  }

  @Override
  public void beforeStep(String step) {
    stepStartTime.set(System.currentTimeMillis());
  }

  @Override
  public void successful(String step) {
    // Manual tests record no step results, here or in the other outcome callbacks.
    if (!meldatoReporter.getCurrentTest().isManual()) {
      addToStepResults(System.currentTimeMillis(), StepResult.StatusEnum.PASSED);
    }
  }

  @Override
  public void ignorable(String step) {
    if (!meldatoReporter.getCurrentTest().isManual()) {
      addToStepResults(System.currentTimeMillis(), StepResult.StatusEnum.SKIPPED);
    }
  }

  @Override
  public void pending(String step) {
    if (!meldatoReporter.getCurrentTest().isManual()) {
      addToStepResults(System.currentTimeMillis(), StepResult.StatusEnum.PENDING);
    }
  }

  @Override
  public void failed(String step, Throwable cause) {
    if (!meldatoReporter.getCurrentTest().isManual()) {
      addToStepResults(System.currentTimeMillis(), StepResult.StatusEnum.FAILED);

      TestData testData = meldatoReporter.getTestData();
      // Only the latest failure's stack trace is kept; a later failed step overwrites it.
      testData.setError(ExceptionUtils.getStackTrace(cause));
    }
  }

  @Override
  public void lifecyle(Lifecycle lifecycle) {
    // Restarts the step timer so a result reported after the lifecycle, without its own
    // beforeStep, is timed from this point.
    stepStartTime.set(System.currentTimeMillis());
  }
}
