/*
 * A result request for a scenario or testcase; the chained methods return this, and the other
 * fields go through Lombok's generated setters.
 */
package io.github.meldato.java.client.model;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the Meldato client library: the result of a scenario or testcase, sent to the server.
 */
@Data
public class TestResultRequest {

    private String targetId;
    private String groupId;
    private ResultTypeEnum resultType;
    private String status;
    private Long startTime;
    private Long endTime;
    private String error;
    private boolean expectedToFail;
    private Integer retryCount;
    private List<StepResult> stepResults;
    private List<Attachment> attachments;

    public enum ResultTypeEnum {
        SCENARIO, TESTCASE
    }

    public TestResultRequest targetId(String targetId) {
        this.targetId = targetId;
        return this;
    }

    public TestResultRequest groupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public TestResultRequest resultType(ResultTypeEnum resultType) {
        this.resultType = resultType;
        return this;
    }

    public TestResultRequest stepResults(List<StepResult> stepResults) {
        this.stepResults = stepResults;
        return this;
    }
}
