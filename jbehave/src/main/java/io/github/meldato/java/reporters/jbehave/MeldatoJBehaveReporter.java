/*
 * Shuts down the JVM while this reporter class initialises if Meldato is enabled in retry mode,
 * which JBehave cannot support; otherwise it only inherits scenario reporting.
 */
package io.github.meldato.java.reporters.jbehave;

import io.github.meldato.java.reporter.MeldatoScenarioReporter;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MeldatoJBehaveReporter extends MeldatoScenarioReporter {

    static {
        if (isMeldatoEnabled() && isRetryMode()) {
            log.error("Retry mode is not possible with JBehave test framework");
            log.info("Migrate to Cucumber framework for retryable meldato run");
            // Exit status 1 halts the entire JVM, not just this reporter.
            System.exit(1);
        }
    }
}
