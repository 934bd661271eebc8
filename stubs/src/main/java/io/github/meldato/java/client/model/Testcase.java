package io.github.meldato.java.client.model;

import lombok.Data;

/**
 * Stand-in for the Meldato client library: a testcase as the server created it.
 */
@Data
public class Testcase {

    private String id;
}
