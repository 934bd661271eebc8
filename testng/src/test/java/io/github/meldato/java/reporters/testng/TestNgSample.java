/*
 * Covers each reporting path: a pass, an assertion failure, a parameterised test, a skip thrown by
 * the test, a manual skip and an expected failure.
 */
package io.github.meldato.java.reporters.testng;

import io.github.meldato.java.commons.annotations.ExpectedFailure;
import io.github.meldato.java.commons.annotations.Manual;

import org.testng.Assert;
import org.testng.SkipException;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * The tests that MeldatoTest runs with the reporter.
 */
public class TestNgSample {

    /**
     * The body of manual sets this only if it runs, which lets MeldatoTest prove the test was
     * skipped.
     */
    static boolean manualRan;

    @Test
    public void passes() {
    }

    @Test
    public void fails() {
        Assert.fail("broken");
    }

    @Test(dataProvider = "logins")
    public void login(int id, String name) {
    }

    @DataProvider
    public Object[][] logins() {
        // This single row yields one run, reported as "login [1,null]".
        return new Object[][] {{1, null}};
    }

    @Test
    public void skips() {
        throw new SkipException("not here");
    }

    @Manual
    @Test
    public void manual() {
        manualRan = true;
    }

    @ExpectedFailure
    @Test
    public void expectedToFail() {
        // Fails without a message, so it is reported as FAILED with expectedToFail true.
        Assert.fail();
    }
}
