/*
 * Glue for the sample features: steps that pass, fail with an AssertionError, add to a counter,
 * take a doc string, or embed text. Two patterns match the same step text, which makes that step
 * ambiguous.
 */
package io.github.meldato.java.reporters.cucumber2.glue;

import cucumber.api.DataTable;
import cucumber.api.Scenario;
import cucumber.api.java.Before;
import cucumber.api.java.en.Given;
import cucumber.api.java.en.When;

import java.nio.charset.StandardCharsets;

/**
 * The steps of the sample feature.
 */
public class SampleSteps {

    /**
     * Static, so the test can read the total after the run; the test resets it before every run.
     */
    public static int counted;

    private Scenario scenario;

    /**
     * Keeps the hook's Scenario so that a later step can embed into it.
     */
    @Before
    public void keep(Scenario scenario) {
        this.scenario = scenario;
    }

    @Given("^the users$")
    public void theUsers(DataTable users) {
    }

    @When("^it passes$")
    public void itPasses() {
    }

    @When("^it fails$")
    public void itFails() {
        throw new AssertionError("broken");
    }

    @When("^it counts (\\d+)$")
    public void itCounts(int count) throws InterruptedException {
        counted += count;
        Thread.sleep(5);
    }

    @When("^it reads$")
    public void itReads(String text) {
    }

    @When("^it is ambiguous$")
    public void itIsAmbiguous() {
    }

    @When("^it is (ambiguous)$")
    public void itIs(String what) {
    }

    @When("^it attaches a file$")
    public void itAttachesAFile() {
        scenario.embed("hello".getBytes(StandardCharsets.UTF_8), "text/plain");
    }
}
