// Stand-in routes of the video servers (written for this project): the concurrent-stream session service
// (sessions kept in memory: created, renewed, deleted, limited per user) and the QuickMark watermark blob
// (a signed protobuf timeline of PNG surfaces built from stubs/data/watermark/timeline.properties).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class VideoRoutes {
    /** Live sessions: id to {userId, expiry ms}. */
    private final Map<String, Object[]> sessions = new ConcurrentHashMap<>();
    private final StubServer server;

    private VideoRoutes(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        VideoRoutes routes = new VideoRoutes(server);
        server.route("/sessionmanagement/sessions/", routes::session);
        server.route("/watermark/blob", routes::blob);
    }

    private Properties load(String name) throws IOException {
        Properties properties = new Properties();
        try (Reader in = new FileReader(new File(server.dataDir, name), StandardCharsets.UTF_8)) {
            properties.load(in);
        }
        return properties;
    }

    private synchronized void session(HttpExchange exchange) throws IOException {
        Properties limits = load("csl/limits.properties");
        int maxStreams = Integer.parseInt(limits.getProperty("maxStreamsPerUser"));
        long ttlMs = Long.parseLong(limits.getProperty("ttlSeconds")) * 1000;
        long now = System.currentTimeMillis();
        sessions.values().removeIf(s -> (long) s[1] < now);
        String method = exchange.getRequestMethod();
        String text = StubServer.body(exchange);
        String userId = field(text, "userId");
        String sessionId = field(text, "sessionId");
        long userStreams = sessions.values().stream().filter(s -> s[0].equals(userId)).count();
        Object[] session = sessions.get(sessionId);
        if (method.equals("DELETE")) {
            boolean deleted = session != null && session[0].equals(userId) && sessions.remove(sessionId) != null;
            server.log("csl delete " + sessionId + (deleted ? " deleted" : " unknown"));
            StubServer.send(exchange, deleted ? 200 : 404, "application/json", "{}");
        } else if (method.equals("POST") || method.equals("PUT")) {
            boolean known = session != null && session[0].equals(userId);
            if (!known && userStreams >= maxStreams) {
                server.log("csl " + method + " " + sessionId + " refused: " + userStreams + " streams");
                StubServer.send(exchange, 460, "application/json", "{\"error\":\"INVALID_SESSION\"}");
                return;
            }
            if (method.equals("POST") || sessionId.isEmpty()) sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, new Object[] {userId, now + ttlMs});
            server.log("csl " + method + " " + sessionId + (known ? " renewed" : " created"));
            StubServer.send(exchange, method.equals("POST") ? 201 : 200, "application/json",
                    "{\"sessionId\":\"" + sessionId + "\",\"ttl\":" + ttlMs / 1000 + "}");
        } else {
            StubServer.send(exchange, 405, "text/plain", "method not allowed");
        }
    }

    private void blob(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Properties spec = load("watermark/timeline.properties");
        String token = query.getOrDefault("token", "");
        String key = spec.getProperty("key." + token);
        if (key == null) {
            server.log("watermark blob refused for token " + token);
            StubServer.send(exchange, 403, "text/plain", "unknown token");
            return;
        }
        String surfaces = spec.getProperty("surfaces");
        String hash = hex(digest("SHA-1", (token + "|" + surfaces).getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        boolean reuse = hash.equals(query.get("surfaceId"));
        long now = System.currentTimeMillis() / 1000;

        // Timeline, fields in number order as protobuf writes them: entries(1), expiration(3), issuedAt(4),
        // serverVersion(5), timelineHash(6), fetchInterval(7), reusePrevious(8).
        ByteArrayOutputStream timeline = new ByteArrayOutputStream();
        if (!reuse) {
            String[] size = spec.getProperty("surfaceSize").split("x");
            for (String surface : surfaces.split(",")) {
                String[] parts = surface.split(":");
                ByteArrayOutputStream entry = new ByteArrayOutputStream();
                bytes(entry, 1, png(Color.decode(parts[0]), Integer.parseInt(size[0]), Integer.parseInt(size[1])));
                varint(entry, 2, Long.parseLong(parts[1]));
                bytes(timeline, 1, entry.toByteArray());
            }
        }
        varint(timeline, 3, now + Long.parseLong(spec.getProperty("validitySeconds")));
        varint(timeline, 4, now);
        bytes(timeline, 5, spec.getProperty("serverVersion").getBytes(StandardCharsets.UTF_8));
        bytes(timeline, 6, hash.getBytes(StandardCharsets.UTF_8));
        varint(timeline, 7, Long.parseLong(spec.getProperty("fetchIntervalMs")));
        if (reuse) varint(timeline, 8, 1);

        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        bytes(blob, 1, timeline.toByteArray());
        bytes(blob, 2, hmacSha1(key, timeline.toByteArray()));
        bytes(blob, 3, "1".getBytes(StandardCharsets.UTF_8));
        server.log("watermark blob " + (reuse ? "reuse " : "timeline ") + hash + " for token " + token);
        StubServer.send(exchange, 200, "application/octet-stream", blob.toByteArray());
    }

    /** A "userId"/"sessionId" string field of the request's JSON body. */
    private static String field(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    // Protobuf wire format: a varint field (wire type 0) and a length-delimited field (wire type 2).
    private static void varint(ByteArrayOutputStream out, int field, long value) {
        if (value == 0) return;
        writeVarint(out, field << 3);
        writeVarint(out, value);
    }

    private static void bytes(ByteArrayOutputStream out, int field, byte[] value) {
        writeVarint(out, (field << 3) | 2);
        writeVarint(out, value.length);
        out.write(value, 0, value.length);
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(Color colour, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] hmacSha1(String key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
