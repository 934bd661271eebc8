/*
 * JUnit 5 tests for each outcome the listener maps: success, failure, aborted assumption,
 * disabled, and the Manual and ExpectedToFail tags it reads by name.
 */
package io.github.meldato.java.reporters.junit5;

import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The tests that MeldatoTest runs through the Launcher.
 */
@Tag("sample")
class Junit5Sample {

    @Test
    void passes() {
    }

    @Test
    void fails() {
        fail("broken");
    }

    @Test
    void aborts() {
        // Aborts the test, which the listener reports as SKIPPED.
        assumeTrue(false, "not here");
    }

    @Disabled
    @Test
    void disabled() {
    }

    /**
     * Must be exactly "Manual", the tag name the listener checks for.
     */
    @Tag("Manual")
    @Test
    void manual() {
    }

    @Tag("ExpectedToFail")
    @Test
    void expectedToFail() {
        fail();
    }
}
