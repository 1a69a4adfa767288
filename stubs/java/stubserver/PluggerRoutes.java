// Stand-in for the plugin framework's servers (written for this project): the events collector, the events
// client config (per api key) and the experiments service, with their data in stubs/data/plugger.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PluggerRoutes {
    private static final Pattern EVENT_NAME = Pattern.compile("\"eventName\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern USER_ID = Pattern.compile("\"userId\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private PluggerRoutes() {}

    public static void register(StubServer server) {
        server.route("/events/config", exchange -> clientConfig(server, exchange));
        server.route("/events/", exchange -> events(server, exchange));
        server.route("/experiments/", exchange -> experiments(server, exchange));
    }

    /** Collects a batch of events, {"batch":[{"eventName":...,"props":{...}},...]}, and logs their names. */
    static void events(StubServer server, HttpExchange exchange) throws IOException {
        String body = StubServer.body(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || !body.replace(" ", "").startsWith("{\"batch\":[")) {
            StubServer.send(exchange, 400, "text/plain", "expected a POST of {\"batch\":[...]}");
            return;
        }
        List<String> names = new ArrayList<>();
        Matcher m = EVENT_NAME.matcher(body);
        while (m.find()) names.add(m.group(1));
        server.log("events batch " + names.size() + " " + names + " api-key=" + exchange.getRequestHeaders().getFirst("api-key") + " " + body);
        StubServer.send(exchange, 200, "application/json", "");
    }

    /** Serves the events client config of the caller's api key (header api-key). */
    static void clientConfig(StubServer server, HttpExchange exchange) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("api-key");
        if (key == null || !key.matches("[A-Za-z0-9_-]+")) {
            StubServer.send(exchange, 401, "text/plain", "missing api-key");
            return;
        }
        File file = new File(server.dataDir, "plugger/client-config-" + key + ".json");
        if (!file.isFile()) {
            StubServer.send(exchange, 404, "text/plain", "no client config for " + key);
            return;
        }
        server.log("events client config for api-key=" + key);
        StubServer.send(exchange, 200, "application/json", Files.readAllBytes(file.toPath()));
    }

    /**
     * Answers the posted attributes with one variant of each experiment in experiments.txt, picked from the
     * attributes' userId: {"experiments":{"name":{"variant":"...","variables":{...}}}}.
     */
    static void experiments(StubServer server, HttpExchange exchange) throws IOException {
        Matcher m = USER_ID.matcher(StubServer.body(exchange));
        String userId = m.find() ? m.group(1) : "anonymous";
        Map<String, List<String[]>> variants = new LinkedHashMap<>();
        for (String line : Files.readAllLines(new File(server.dataDir, "plugger/experiments.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 3 || parts[0].startsWith("#")) continue;
            variants.computeIfAbsent(parts[0], k -> new ArrayList<>()).add(parts);
        }
        StringBuilder json = new StringBuilder("{\"experiments\":{");
        StringBuilder picked = new StringBuilder();
        for (Map.Entry<String, List<String[]>> e : variants.entrySet()) {
            String[] v = e.getValue().get(Math.floorMod((userId + ":" + e.getKey()).hashCode(), e.getValue().size()));
            if (picked.length() > 0) {
                json.append(',');
                picked.append(", ");
            }
            json.append('"').append(e.getKey()).append("\":{\"variant\":\"").append(v[1]).append("\",\"variables\":").append(v[2]).append('}');
            picked.append(e.getKey()).append('=').append(v[1]);
        }
        server.log("experiments for userId=" + userId + ": " + picked);
        StubServer.send(exchange, 200, "application/json", json.append("}}").toString());
    }
}
