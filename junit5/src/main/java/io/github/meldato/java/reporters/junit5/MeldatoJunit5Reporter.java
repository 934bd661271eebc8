package io.github.meldato.java.reporters.junit5;

import io.github.meldato.java.reporter.MeldatoTestcaseReporter;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MeldatoJunit5Reporter extends MeldatoTestcaseReporter {

  static {
    // Runs once when the class loads. Retry mode with Meldato enabled ends the process with status
    // 1.
    if (isMeldatoEnabled() && isRetryMode()) {
      log.error("Meldato retry mode is not possible with jUnit 5 test framework");
      System.exit(1);
    }
  }
}
