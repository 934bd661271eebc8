/*
 * A scenario request whose chained methods each set one field and return this; Lombok's @Data adds
 * the plain getters and setters.
 */
package io.github.meldato.java.client.model;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the Meldato client library: what a scenario is created from.
 */
@Data
public class ScenarioRequest {

    private String name;
    private String featureName;
    private String featureDescription;
    private String namespace;
    private List<TestStep> backgroundSteps;
    private List<TestStep> steps;
    private List<DataTableRow> dataRows;
    private boolean manual;
    private List<String> tags;

    public ScenarioRequest name(String name) {
        this.name = name;
        return this;
    }

    public ScenarioRequest featureName(String featureName) {
        this.featureName = featureName;
        return this;
    }

    public ScenarioRequest featureDescription(String featureDescription) {
        this.featureDescription = featureDescription;
        return this;
    }

    public ScenarioRequest namespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public ScenarioRequest backgroundSteps(List<TestStep> backgroundSteps) {
        this.backgroundSteps = backgroundSteps;
        return this;
    }

    public ScenarioRequest steps(List<TestStep> steps) {
        this.steps = steps;
        return this;
    }

    public ScenarioRequest manual(boolean manual) {
        this.manual = manual;
        return this;
    }

    public ScenarioRequest tags(List<String> tags) {
        this.tags = tags;
        return this;
    }
}
