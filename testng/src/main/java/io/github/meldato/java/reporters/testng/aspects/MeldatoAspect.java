package io.github.meldato.java.reporters.testng.aspects;

import io.github.meldato.java.reporter.MeldatoReporter;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class MeldatoAspect {
    // Listener callbacks only run when Meldato is enabled
    @Around("execution (* io.github.meldato.java.reporters.testng.Meldato.on*(..))")
    public void aroundIteration(ProceedingJoinPoint pjp) throws Throwable {
        // Without proceed, the intercepted method body never runs. The matched on* methods return
        // void, so no return value is lost.
        if(MeldatoReporter.isMeldatoEnabled()) {
            pjp.proceed();
        }
    }
}
