package testutil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import stubserver.StubServer;

/**
 * One stub server for every ad test in the JVM: the ad SDK keeps the ad server's address it learnt from the
 * source config in static state, so its tests share the server (started on first use, never stopped).
 */
public final class AdTestServer {
    private static StubServer server;

    private AdTestServer() {}

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.routes(new StubServer(0, new File("stubs/data"))).start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("vmax.source.config.url", server.baseUrl() + "/vmax");
        }
        return server;
    }
}
