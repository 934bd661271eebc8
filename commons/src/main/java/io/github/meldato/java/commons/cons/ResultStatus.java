/*
 * Lists the six outcomes a test result can record, from passed to ambiguous.
 */
package io.github.meldato.java.commons.cons;

public enum ResultStatus {
    PASSED, FAILED, SKIPPED, PENDING, UNDEFINED, AMBIGUOUS
}
