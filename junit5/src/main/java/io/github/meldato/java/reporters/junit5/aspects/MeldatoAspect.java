package io.github.meldato.java.reporters.junit5.aspects;

import io.github.meldato.java.reporter.MeldatoReporter;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class MeldatoAspect {

  /**
   * Matches executionStarted, executionFinished and executionSkipped. When Meldato is disabled they
   * never run, so nothing is reported.
   */
  @Around("execution (* io.github.meldato.java.reporters.junit5.Meldato.execution*(..))")
  public void aroundIteration(ProceedingJoinPoint pjp) throws Throwable {
    if (MeldatoReporter.isMeldatoEnabled()) {
      pjp.proceed();
    }
  }
}
