package io.github.meldato.java.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * Stand-in for the Meldato server: an HTTP server on localhost that keeps the tests and results it
 * receives in memory and prints each request to its output. A test keeps its id on later runs, and
 * a scenario's feature id is the id of its feature. Start: MeldatoServer PORT (0 for any free one).
 */
public class MeldatoServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, String> ids = new HashMap<>();
    /**
     * Each test by its id, as it was last created, with its id.
     */
    @Getter
    private final Map<String, Map<String, Object>> tests = new HashMap<>();
    /**
     * The latest result of each test, by the test's id.
     */
    @Getter
    private final Map<String, Map<String, Object>> results = new HashMap<>();
    private final HttpServer httpServer;

    public MeldatoServer(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    public static void main(String[] args) throws IOException {
        MeldatoServer server = new MeldatoServer(Integer.parseInt(args[0]));
        System.out.println("Meldato stand-in server at http://localhost:" + server.getPort());
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /**
     * The test last created with that name, or null.
     */
    public synchronized Map<String, Object> testNamed(String name) {
        return tests.values().stream().filter(test -> name.equals(test.get("name"))).findFirst().orElse(null);
    }

    /**
     * The latest result of the test with that name.
     */
    public synchronized Map<String, Object> resultOf(String name) {
        return results.get((String) testNamed(name).get("id"));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        System.out.println(route + " " + body);
        Object answer;
        switch (route) {
            case "POST /scenarios": {
                Map<String, Object> scenario = read(body);
                scenario.put("featureId", id("feature", scenario.get("namespace"), scenario.get("featureName")));
                answer = create(scenario, id("scenario", scenario.get("namespace"), scenario.get("featureName"),
                        scenario.get("name"), scenario.get("steps"), scenario.get("dataRows")));
                break;
            }
            case "POST /testcases": {
                Map<String, Object> testcase = read(body);
                answer = create(testcase, id("testcase", testcase.get("namespace"), testcase.get("className"),
                        testcase.get("name")));
                break;
            }
            case "POST /results": {
                Map<String, Object> result = read(body);
                results.put((String) result.get("targetId"), result);
                answer = result;
                break;
            }
            case "GET /failed-tests":
                answer = results.entrySet().stream()
                        .filter(result -> "FAILED".equals(result.getValue().get("status")))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
                break;
            default:
                answer = null;
        }
        byte[] response = answer == null ? new byte[0] : JSON.writeValueAsBytes(answer);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, response.length == 0 ? -1 : response.length);
        exchange.getResponseBody().write(response);
        exchange.close();
    }

    private static Map<String, Object> read(String body) throws IOException {
        return JSON.readValue(body, new TypeReference<>() { });
    }

    private Map<String, Object> create(Map<String, Object> test, String id) {
        test.put("id", id);
        tests.put(id, test);
        return test;
    }

    /**
     * The same key gives the same id.
     */
    private String id(Object... key) {
        return ids.computeIfAbsent(Arrays.asList(key).toString(), newKey -> String.valueOf(ids.size() + 1));
    }
}
