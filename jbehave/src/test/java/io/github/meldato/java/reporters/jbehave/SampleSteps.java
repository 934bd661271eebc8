/*
 * Step methods for the sample story; each does nothing except itFails, whose AssertionError
 * "broken" the tests look for in the failing scenario's error.
 */
package io.github.meldato.java.reporters.jbehave;

import org.jbehave.core.annotations.Given;
import org.jbehave.core.annotations.Named;
import org.jbehave.core.annotations.Then;
import org.jbehave.core.annotations.When;

/**
 * The steps of the sample story.
 */
public class SampleSteps {

    @Given("a clean state")
    public void aCleanState() {
    }

    @Then("it is tidy")
    public void itIsTidy() {
    }

    @When("it passes")
    public void itPasses() {
    }

    @When("it fails")
    public void itFails() {
        throw new AssertionError("broken");
    }

    /**
     * count is converted to int from each example row.
     */
    @When("it counts $count")
    public void itCounts(@Named("count") int count) {
    }
}
