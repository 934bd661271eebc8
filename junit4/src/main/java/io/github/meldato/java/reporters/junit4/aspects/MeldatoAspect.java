package io.github.meldato.java.reporters.junit4.aspects;

import io.github.meldato.java.reporter.MeldatoReporter;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class MeldatoAspect {

    // Runs the listener callbacks only when Meldato is enabled
    @Around("execution (* io.github.meldato.java.reporters.junit4.Meldato.test*(..))")
    public void aroundIteration(ProceedingJoinPoint joinPoint) throws Throwable {
        // Covers every Meldato method named test*; when disabled the callback body never runs, so
        // no reporter state changes.
        if (MeldatoReporter.isMeldatoEnabled()) {
            joinPoint.proceed();
        }
    }

}
