/*
 * One JUnit 4 test per case the listener distinguishes: pass, failure, failed assumption, ignore,
 * and the Manual and ExpectedFailure annotations.
 */
package io.github.meldato.java.reporters.junit4;

import static org.junit.Assert.fail;

import io.github.meldato.java.commons.annotations.ExpectedFailure;
import io.github.meldato.java.commons.annotations.Manual;

import org.junit.Assume;
import org.junit.Ignore;
import org.junit.Test;

/**
 * The tests that MeldatoTest runs with the reporter.
 */
public class Junit4Sample {

    @Test
    public void passes() {
    }

    @Test
    public void fails() {
        fail("broken");
    }

    @Test
    public void assumes() {
        // A false assumption reaches testAssumptionFailure, giving SKIPPED without an error.
        Assume.assumeTrue(false);
    }

    /**
     * Never run; the listener's testIgnored creates and finishes it as SKIPPED.
     */
    @Ignore
    @Test
    public void ignored() {
    }

    @Manual
    @Test
    public void manual() {
    }

    @ExpectedFailure
    @Test
    public void expectedToFail() {
        fail();
    }
}
