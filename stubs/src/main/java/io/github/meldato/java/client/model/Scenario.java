package io.github.meldato.java.client.model;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the Meldato client library: a scenario as the server created it.
 */
@Data
public class Scenario {

    private String id;
    private String featureId;
    private String name;
    private boolean manual;
    private List<String> tags;
}
