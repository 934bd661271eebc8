package io.github.meldato.java.reporter;

import io.github.meldato.java.client.model.Scenario;
import io.github.meldato.java.client.model.ScenarioRequest;
import io.github.meldato.java.client.model.StepResult;
import io.github.meldato.java.client.model.TestResultRequest;
import io.github.meldato.java.commons.cons.ResultStatus;
import io.github.meldato.java.commons.pojos.TestData;

import java.util.List;

/**
 * Reporter of scenarios (Cucumber, JBehave): each result is of type SCENARIO, grouped by its feature.
 */
public class MeldatoScenarioReporter extends MeldatoReporter<Scenario, ScenarioRequest> {

    /**
     * Sends the current scenario's result with its step results. A scenario with no status yet takes
     * that of its first step that did not pass, or PASSED.
     */
    public void createResult(List<StepResult> stepResults) {
        TestData testData = getTestData();
        if (testData.getResultStatus() == null) {
            testData.setResultStatus(stepResults.stream()
                    .filter(stepResult -> stepResult.getStatus() != StepResult.StatusEnum.PASSED)
                    .map(stepResult -> ResultStatus.valueOf(stepResult.getStatus().name()))
                    .findFirst().orElse(ResultStatus.PASSED));
        }
        createResult(newResultRequest(getCurrentTest()).stepResults(stepResults));
    }

    @Override
    protected Scenario send(ScenarioRequest request) {
        return api().createScenario(request);
    }

    @Override
    protected String getId(Scenario scenario) {
        return scenario.getId();
    }

    @Override
    protected TestResultRequest newResultRequest(Scenario scenario) {
        return new TestResultRequest()
                .targetId(scenario.getId())
                .groupId(scenario.getFeatureId())
                .resultType(TestResultRequest.ResultTypeEnum.SCENARIO);
    }
}
