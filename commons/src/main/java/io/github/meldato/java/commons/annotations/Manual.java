package io.github.meldato.java.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * A test method tagged with @Manual is a manual test method which should ideally be executed manually. This is just an annotation, there is no technical implementation which will prevent automation test execution of such manual tests.
 * </p>
 * <p>
 * Also, can be tagged at a class level to indicate that all tests of this class are manual.
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Inherited
public @interface Manual {
}
