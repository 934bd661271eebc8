/*
 * Holds one test's timing, expected-failure flag, outcome and error text, with Lombok accessors
 * and a copying builder.
 */
package io.github.meldato.java.commons.pojos;

import io.github.meldato.java.commons.cons.ResultStatus;

import lombok.Builder;
import lombok.Data;

@Data
@Builder(toBuilder = true)
public class TestData {

    private long startTimeInMs;
    private long endTimeInMs;
    private boolean isExpectedToFail;
    private ResultStatus resultStatus;
    private String error;
    /**
     * Defaults to null rather than zero, so an unset retry count stays distinct.
     */
    @Builder.Default
    private Integer retryCount = null;

}
