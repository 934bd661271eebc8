package io.github.meldato.java.server;

import java.io.IOException;

import lombok.Getter;

import org.junit.rules.ExternalResource;

/**
 * Runs each test against a new stand-in server on a free port, with meldato.url pointing at it and
 * Meldato enabled; afterwards Meldato is disabled and retry mode is off again.
 */
public class MeldatoServerRule extends ExternalResource {

    @Getter
    private MeldatoServer server;

    @Override
    protected void before() throws IOException {
        server = new MeldatoServer(0);
        System.setProperty("meldato.url", "http://localhost:" + server.getPort());
        System.setProperty("meldato.enabled", "true");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("meldato.enabled");
        System.clearProperty("meldato.retry");
    }
}
