package io.github.meldato.java.reporters.jbehave.aspects;

import io.github.meldato.java.reporter.MeldatoReporter;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class MeldatoAspect {

    /**
     * Void Meldato methods run only when Meldato is enabled; otherwise the call silently does
     * nothing.
     */
    @Around("execution (void io.github.meldato.java.reporters.jbehave.Meldato.*(..))")
    public void aroundIteration(ProceedingJoinPoint pjp) throws Throwable {
        if (MeldatoReporter.isMeldatoEnabled()) {
            pjp.proceed();
        }
    }
}
