// Stand-in for the events collector (written for this project): it takes the event batches the tracker and the
// size reporter post, prints each request body and keeps it in StubServer.received.
package stubserver;

public final class CollectorRoutes {
    private CollectorRoutes() {}

    public static void register(StubServer server) {
        server.route("/process", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                StubServer.send(exchange, 405, "text/plain", "POST only");
                return;
            }
            server.log("collector " + StubServer.body(exchange));
            StubServer.send(exchange, 200, "application/json", "");
        });
    }
}
