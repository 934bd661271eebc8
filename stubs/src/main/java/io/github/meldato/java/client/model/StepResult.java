package io.github.meldato.java.client.model;

import java.util.Arrays;

import lombok.Data;

/**
 * Stand-in for the Meldato client library: the result of one step of a scenario.
 */
@Data
public class StepResult {

    private Integer index;
    private Long durationInMs;
    private StatusEnum status;
    private String error;

    public enum StatusEnum {
        PASSED, FAILED, SKIPPED, PENDING, UNDEFINED, AMBIGUOUS;

        /**
         * The status of that name, or null for none.
         */
        public static StatusEnum fromValue(String value) {
            return Arrays.stream(values()).filter(status -> status.name().equals(value)).findFirst().orElse(null);
        }
    }

    public StepResult index(Integer index) {
        this.index = index;
        return this;
    }

    public StepResult durationInMs(Long durationInMs) {
        this.durationInMs = durationInMs;
        return this;
    }

    public StepResult status(StatusEnum status) {
        this.status = status;
        return this;
    }
}
