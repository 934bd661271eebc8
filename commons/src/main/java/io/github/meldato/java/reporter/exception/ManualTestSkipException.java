package io.github.meldato.java.reporter.exception;

/**
 * Thrown to stop a manual scenario from running, once its skipped result is sent.
 */
public class ManualTestSkipException extends RuntimeException {

    public ManualTestSkipException(String scenarioName) {
        super("Manual scenario skipped: " + scenarioName);
    }
}
