package io.github.meldato.java.reporters.cucumber2.utils;

import cucumber.api.event.TestSourceRead;

import gherkin.AstBuilder;
import gherkin.Parser;
import gherkin.ast.Background;
import gherkin.ast.Feature;
import gherkin.ast.GherkinDocument;
import gherkin.ast.ScenarioDefinition;
import gherkin.ast.Step;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each feature source that Cucumber read, by its URI, and parses it with gherkin's Parser.
 */
public final class GherkinSourceUtils {

    private static final Map<String, TestSourceRead> testSources = new ConcurrentHashMap<>();

    private GherkinSourceUtils() { }

    public static void addTestSourceReadEvent(String uri, TestSourceRead event) {
        testSources.put(uri, event);
    }

    /**
     * Empty when no source was read for the URI.
     */
    public static Optional<Feature> getFeature(String uri) {
        return Optional.ofNullable(testSources.get(uri))
                .map(event -> new Parser<GherkinDocument>(new AstBuilder()).parse(event.source).getFeature());
    }

    /**
     * The steps of the feature's Background, or none without one.
     */
    public static List<Step> getGherkinBackgroundSteps(Feature feature) {
        return feature.getChildren().stream()
                .filter(Background.class::isInstance)
                .findFirst()
                .map(ScenarioDefinition::getSteps)
                .orElse(Collections.emptyList());
    }
}
