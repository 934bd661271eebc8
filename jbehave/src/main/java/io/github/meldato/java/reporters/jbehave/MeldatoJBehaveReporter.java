package io.github.meldato.java.reporters.jbehave;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.github.meldato.java.reporter.MeldatoScenarioReporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeldatoJBehaveReporter extends MeldatoScenarioReporter {

    @SuppressFBWarnings(justification = "generated code")
    private static final Logger log = LoggerFactory.getLogger(MeldatoJBehaveReporter.class);

    static {
        // Runs once at class load: an enabled retry-mode run ends the whole JVM with status 1
        // before any reporting.
        if (isMeldatoEnabled() && isRetryMode()) {
            log.error("Retry mode is not possible with JBehave test framework");
            log.info("Migrate to Cucumber framework for retryable meldato run");
            System.exit(1);
        }
    }
}
