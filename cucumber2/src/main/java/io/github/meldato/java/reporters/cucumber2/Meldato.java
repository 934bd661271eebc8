/*
 * Reports Cucumber runs to Meldato by reacting to runner events, but only when Meldato is enabled.
 * Reading a feature source caches it and precomputes that feature's background steps by URI. A
 * test case start creates the scenario on the server and resets per-thread step results and
 * attachment state. Each finished non-hook step then appends a StepResult, an embed keeps the
 * latest attachment, and the case finish sets status, timing and error before sending the result.
 * A static reporter, a static background-step map and two thread locals carry state between
 * events, so a feature's source event must come before its test cases.
 */
package io.github.meldato.java.reporters.cucumber2;

import cucumber.api.Result;
import cucumber.api.TestCase;
import cucumber.api.event.EmbedEvent;
import cucumber.api.event.EventPublisher;
import cucumber.api.event.TestCaseFinished;
import cucumber.api.event.TestCaseStarted;
import cucumber.api.event.TestSourceRead;
import cucumber.api.event.TestStepFinished;
import cucumber.api.formatter.Formatter;
import cucumber.runner.PickleTestStep;

import gherkin.ast.Feature;
import gherkin.ast.Step;
import gherkin.ast.Tag;
import gherkin.events.PickleEvent;
import gherkin.pickles.PickleLocation;
import gherkin.pickles.PickleStep;
import gherkin.pickles.PickleTag;

import io.github.meldato.java.client.model.Attachment;
import io.github.meldato.java.client.model.Scenario;
import io.github.meldato.java.client.model.ScenarioRequest;
import io.github.meldato.java.client.model.StepResult;
import io.github.meldato.java.client.model.TestResultRequest;
import io.github.meldato.java.client.model.TestStep;
import io.github.meldato.java.commons.cons.ResultStatus;
import io.github.meldato.java.commons.pojos.TestData;
import io.github.meldato.java.reporter.MeldatoReporter;
import io.github.meldato.java.reporter.MeldatoScenarioReporter;
import io.github.meldato.java.reporter.exception.ManualTestSkipException;
import io.github.meldato.java.reporters.cucumber2.utils.GherkinSourceUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Cucumber formatter that listens for feature, test case, test step and embed events and reports
 * scenarios, step results and attachments to Meldato.
 */
public class Meldato implements Formatter {
    /**
     * One reporter is shared by all formatter instances; later handlers read the current Scenario
     * and its TestData back from it.
     */
    private static final MeldatoScenarioReporter meldatoReporter = new MeldatoScenarioReporter();
    /**
     * Keyed by feature URI and filled once per URI when the source is read; createTest uses the
     * list's size to split background steps from scenario steps.
     */
    private static final Map<String, List<TestStep>> backgroundStepsMap = new HashMap<>();
    /**
     * Step results of the scenario running on this thread, replaced with an empty list at each
     * test case start.
     */
    private static final ThreadLocal<List<StepResult>> currentStepResults = new ThreadLocal<>();

    /**
     * Holds only the most recent embed of the scenario on this thread; a second embed replaces the
     * first.
     */
    private static final ThreadLocal<Attachment> attachmentThreadLocal = new ThreadLocal<>();

    @Override
    public void setEventPublisher(EventPublisher publisher) {
        // When Meldato is disabled no handler is registered and this formatter does nothing.
        if (MeldatoReporter.isMeldatoEnabled()) {
            publisher.registerHandlerFor(TestSourceRead.class, (TestSourceRead event) -> handleTestSourceRead(event));
            publisher.registerHandlerFor(TestCaseStarted.class, (TestCaseStarted event) -> handleTestCaseStarted(event));
            publisher.registerHandlerFor(TestCaseFinished.class, (TestCaseFinished event) -> handleTestCaseFinished(event));
            publisher.registerHandlerFor(TestStepFinished.class, (TestStepFinished event) -> handleTestStepFinished(event));
            publisher.registerHandlerFor(EmbedEvent.class, (event) -> handleEmbed(event));
        }
    }

    /**
     * Background steps get indexes 0 to n-1 in source order.
     */
    private static List<TestStep> getBackgroundSteps(Feature feature, String featureFilePath) {
        List<Step> gherkinBackgroundSteps = GherkinSourceUtils.getGherkinBackgroundSteps(feature);

        return IntStream.range(0, gherkinBackgroundSteps.size())
                .mapToObj(index -> Mappers.mapToBackgroundTestStep(gherkinBackgroundSteps.get(index), index))
                .collect(Collectors.toList());
    }


    private void handleTestCaseStarted(TestCaseStarted event) {
        long startTime = System.currentTimeMillis();

        // Assumes the source event for this URI was already handled; otherwise the empty Optional
        // makes get() throw NoSuchElementException.
        Feature feature = GherkinSourceUtils.getFeature(event.testCase.getUri()).get();

        createTest(feature, event.testCase);
        createTestData(startTime);
        // Resetting both thread locals keeps results and attachments of a previous scenario on the
        // same thread out of this one.
        currentStepResults.set(new ArrayList<>());
        attachmentThreadLocal.set(null);

        // Checked only after the test and its data exist, because the manual path records a result
        // and then throws out of this handler.
        if (meldatoReporter.getCurrentTest().isManual()) {
            handleManualScenario();
        }

    }

    private void handleTestStepFinished(TestStepFinished event) {
        // Hook steps are skipped, so result indexes count background and scenario steps together,
        // in execution order.
        if (!event.testStep.isHook()) {
            handlePickleStep(event);
        }
    }

    private void handleEmbed(EmbedEvent event) {
        Attachment attachment = new Attachment()
                .mimeType(event.mimeType)
                .base64EncodedByteArray(new String(Base64.getEncoder().encode(event.data), Charset.defaultCharset()));

        // Only the Base64 text and MIME type are kept; the attachment is sent with the scenario
        // result at case finish.
        attachmentThreadLocal.set(attachment);
    }


    private void handleTestCaseFinished(TestCaseFinished event) {
        long endTime = System.currentTimeMillis();

        TestData testData = meldatoReporter.getTestData();

        Result.Type resultStatus = event.result.getStatus();
        // Every Result.Type name, AMBIGUOUS included, exists in ResultStatus.
        testData.setResultStatus(ResultStatus.valueOf(resultStatus.toString()));

        testData.setEndTimeInMs(endTime);

        // FAILED uses Cucumber's error message, while UNDEFINED reuses the message
        // handlePickleStep built for the first undefined step. Other statuses set no error.
        if (resultStatus == Result.Type.FAILED) {
            testData.setError(event.result.getErrorMessage());
        } else if (resultStatus == Result.Type.UNDEFINED) {
            currentStepResults.get().stream()
                    .filter(stepResult -> stepResult.getStatus() == StepResult.StatusEnum.UNDEFINED)
                    .findFirst()
                    .ifPresent(stepResult -> testData.setError(stepResult.getError()));
        }


        Scenario currentTest = meldatoReporter.getCurrentTest();

        TestResultRequest testResultRequest = new TestResultRequest()
                .targetId(currentTest.getId())
                .groupId(currentTest.getFeatureId())
                .resultType(TestResultRequest.ResultTypeEnum.SCENARIO)
                .stepResults(currentStepResults.get());

        // Non-null only if an embed arrived after this scenario started, because the start handler
        // clears it.
        if (attachmentThreadLocal.get() != null) {
            testResultRequest.setAttachments(Collections.singletonList(attachmentThreadLocal.get()));
        }

        meldatoReporter.createResult(testResultRequest);
    }

    /**
     * Reads the private pickleEvent field by reflection and matches the line of the pickle's last
     * location against each feature child's line. The first match supplies the keyword of its step
     * at stepIndex, and no match gives an empty keyword. stepIndex is relative to the scenario's
     * own steps, not the pickle steps. A reflection failure is rethrown unchecked.
     */
    private static String getStepKeyword(Feature feature, TestCase testCase, int stepIndex) {
        try {
            Object pickleEvent = FieldUtils.readDeclaredField(testCase, "pickleEvent", true);
            List<PickleLocation> locations = ((PickleEvent) pickleEvent).pickle.getLocations();
            int scenarioLine = locations.get(locations.size() - 1).getLine();

            return feature.getChildren().stream()
                    .filter(scenarioDef -> scenarioDef.getLocation().getLine() == scenarioLine)
                    .map(scenarioDef -> scenarioDef.getSteps().get(stepIndex).getKeyword())
                    .findFirst().orElse("");
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void handleTestSourceRead(TestSourceRead event) {
        GherkinSourceUtils.addTestSourceReadEvent(event.uri, event);
        // Only the first source event for a URI computes background steps; an unparsable or
        // missing feature maps to an empty list.
        if (backgroundStepsMap.get(event.uri) == null) {
            List<TestStep> backgroundSteps = GherkinSourceUtils.getFeature(event.uri).map(feature -> getBackgroundSteps(feature, event.uri)).orElse(new ArrayList<>());
            backgroundStepsMap.put(event.uri, backgroundSteps);
        }
    }

    private void createTestData(long startTime) {
        TestData testData = TestData.builder()
                .isExpectedToFail(meldatoReporter.getCurrentTest().getTags().contains("@ExpectedFailure"))
                .startTimeInMs(startTime)
                .build();

        meldatoReporter.setTestData(testData);
    }


    private void createTest(Feature feature, TestCase testCase) {
        List<String> scenariosTags = Mappers.mapToObjectList(testCase.getTags(), PickleTag::getName);
        List<String> featureTags = Mappers.mapToObjectList(feature.getTags(), Tag::getName);
        // Hooks are filtered out before the cast, so only non-hook steps must be PickleTestSteps.
        List<PickleTestStep> pickleSteps = Mappers.mapToObjectList(testCase.getTestSteps(), ts -> !ts.isHook(), ts -> (PickleTestStep) ts);
        // Pickle steps start with the background steps; the scenario's own steps follow them
        IntFunction<TestStep> mapToTestStepByIndex = index -> Mappers.mapToTestStep(pickleSteps.get(index), getStepKeyword(feature, testCase, index - backgroundStepsMap.get(testCase.getUri()).size()), index);
        // The range starts after the background steps. With 2 background and 5 pickle steps it
        // covers indexes 2 to 4: keywords come from scenario steps 0 to 2, and the TestSteps keep
        // indexes 2, 3 and 4.
        final List<TestStep> backgroundSteps = backgroundStepsMap.get(testCase.getUri());
        final List<TestStep> steps = IntStream.range(backgroundSteps.size(), pickleSteps.size())
                .mapToObj(mapToTestStepByIndex)
                .collect(Collectors.toList());

        // String.matches needs the whole tag to match, so only @manual or @Manual marks the
        // scenario manual, and @manual-check does not.
        final ScenarioRequest request = new ScenarioRequest()
                .name(testCase.getName())
                .featureName(feature.getName())
                .featureDescription(feature.getDescription())
                .backgroundSteps(backgroundSteps)
                .steps(steps)
                .manual(scenariosTags.stream().anyMatch(tag -> tag.matches("@(m|M)anual")))
                // A pickle's tags hold its feature's tags too, so each tag is kept once.
                .tags(Stream.concat(featureTags.stream(), scenariosTags.stream()).distinct().collect(Collectors.toList()));

        // The created Scenario becomes the current test that the step, result and manual handlers
        // read back.
        meldatoReporter.setCurrentTest(meldatoReporter.createTest(request));
    }

    private void handleManualScenario() {
        Scenario currentTest = meldatoReporter.getCurrentTest();

        // The SKIPPED result is stored before the exception is thrown, so it is reported even
        // though the throw ends the start handler.
        createManualTestResult();

        throw new ManualTestSkipException(currentTest.getName());
    }

    private void createManualTestResult() {
        TestData testData = meldatoReporter.getTestData();
        testData.setEndTimeInMs(System.currentTimeMillis());
        testData.setResultStatus(ResultStatus.SKIPPED);
        meldatoReporter.createResult();
    }



    private void handlePickleStep(TestStepFinished event) {
        cucumber.api.TestStep testStep = event.testStep;
        final List<StepResult> stepResults = currentStepResults.get();

        // Taking the list size as the index numbers results 0, 1, 2 in arrival order. Integer
        // division truncates, so 2,500,000 ns becomes 2 ms.
        final StepResult stepResult = new StepResult()
                .index(stepResults.size())
                // Cucumber gives the duration in nanoseconds, and none for an undefined step.
                .durationInMs(event.result.getDuration() == null ? null : event.result.getDuration() / 1_000_000)
                .status(StepResult.StatusEnum.fromValue(event.result.getStatus().toString()));

        if (event.result.getStatus() == Result.Type.UNDEFINED) {
            PickleStep pickleStep = testStep.getPickleStep();
            stepResult.setError(String.format("Line: %s, Undefined step : %s", pickleStep.getLocations().get(0).getLine(), pickleStep.getText()));
        } else if (event.result.getStatus() == Result.Type.FAILED) {
            stepResult.setError(event.result.getErrorMessage());
        }
        stepResults.add(stepResult);
    }
}
