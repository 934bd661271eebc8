/*
 * Each chained method sets one field and returns this; Lombok's @Data supplies the getters,
 * setters, equals and toString.
 */
package io.github.meldato.java.client.model;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the Meldato client library: what a testcase is created from.
 */
@Data
public class TestcaseRequest {

    private String name;
    private String className;
    private String namespace;
    private boolean manual;
    private List<String> tags;

    public TestcaseRequest name(String name) {
        this.name = name;
        return this;
    }

    public TestcaseRequest className(String className) {
        this.className = className;
        return this;
    }

    public TestcaseRequest namespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public TestcaseRequest manual(boolean manual) {
        this.manual = manual;
        return this;
    }

    public TestcaseRequest tags(List<String> tags) {
        this.tags = tags;
        return this;
    }
}
