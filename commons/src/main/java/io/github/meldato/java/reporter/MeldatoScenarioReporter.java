package io.github.meldato.java.reporter;

import io.github.meldato.java.client.model.Scenario;
import io.github.meldato.java.client.model.ScenarioRequest;
import io.github.meldato.java.client.model.StepResult;
import io.github.meldato.java.client.model.TestResultRequest;
import io.github.meldato.java.commons.cons.ResultStatus;
import io.github.meldato.java.commons.pojos.TestData;

import java.util.List;
import java.util.stream.Stream;

/**
 * Reporter of scenarios (Cucumber, JBehave): each result is of type SCENARIO, grouped by its feature.
 */
public class MeldatoScenarioReporter extends MeldatoReporter<Scenario, ScenarioRequest> {

    /**
     * Sends the current scenario's result with its step results. A scenario with no status yet is
     * FAILED when a step failed, else PENDING when a step is pending, else PASSED.
     */
    public void createResult(List<StepResult> stepResults) {
        TestData testData = getTestData();
        if (testData.getResultStatus() == null) {
            testData.setResultStatus(Stream.of(ResultStatus.FAILED, ResultStatus.PENDING)
                    .filter(status -> stepResults.stream().anyMatch(step -> step.getStatus().name().equals(status.name())))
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
