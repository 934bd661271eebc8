package io.github.meldato.java.client.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.github.meldato.java.client.model.Scenario;
import io.github.meldato.java.client.model.ScenarioRequest;
import io.github.meldato.java.client.model.TestResultRequest;
import io.github.meldato.java.client.model.Testcase;
import io.github.meldato.java.client.model.TestcaseRequest;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

/**
 * Stand-in for the Meldato client library's API: sends the model objects as JSON over HTTP to the
 * Meldato server at the given base URL.
 */
public class MeldatoApi {

    private static final ObjectMapper JSON =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private final String baseUrl;

    public MeldatoApi(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Scenario createScenario(ScenarioRequest scenarioRequest) {
        return send("POST", "/scenarios", scenarioRequest, new TypeReference<>() { });
    }

    public Testcase createTestcase(TestcaseRequest testcaseRequest) {
        return send("POST", "/testcases", testcaseRequest, new TypeReference<>() { });
    }

    public void createResult(TestResultRequest testResultRequest) {
        send("POST", "/results", testResultRequest, new TypeReference<TestResultRequest>() { });
    }

    /**
     * The latest results that failed, keyed by the id of their test.
     */
    public Map<String, TestResultRequest> getFailedTests() {
        return send("GET", "/failed-tests", null, new TypeReference<>() { });
    }

    private <T> T send(String method, String path, Object body, TypeReference<T> answerType) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                    .header("Content-Type", "application/json")
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                            : HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(body)))
                    .build();
            HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new IllegalStateException(method + " " + path + " answered " + response.statusCode());
            }
            return JSON.readValue(response.body(), answerType);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
