// Stand-in for the video ad server the ad SDK (com.dorvero) talks to, written for this project: the source
// config (AES-GCM encrypted with the account's private key, as the SDK decrypts it), the ad-spot query (one inline
// VAST ad per requested tag id, its media the sample clip), and the tracking beacons, which it records.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class VmaxAdServer {
    private final StubServer server;
    private final Properties accounts = new Properties();

    private VmaxAdServer(StubServer server) throws IOException {
        this.server = server;
        try (Reader in = new FileReader(new File(server.dataDir, "vmax/accounts.properties"), StandardCharsets.UTF_8)) {
            accounts.load(in);
        }
    }

    public static void register(StubServer server) {
        VmaxAdServer routes;
        try {
            routes = new VmaxAdServer(server);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        server.route("/vmax/", routes::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        if (path.startsWith("/vmax/track")) {
            server.log("vmax track " + exchange.getRequestURI().getQuery());
            StubServer.send(exchange, 200, "text/plain", "");
        } else if (parts.length == 7 && parts[3].equals("source-config")) {
            // /vmax/{account-key}/source-config/{version}/{app-id}/{key-id}
            sourceConfig(exchange, parts[2], parts[5], parts[6]);
        } else if (parts.length == 7 && parts[2].equals("as") && parts[6].equals("query")) {
            // /vmax/as/{account-key}/adspot/{version}/query
            adQuery(exchange, parts[3]);
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found");
        }
    }

    private void sourceConfig(HttpExchange exchange, String account, String appId, String keyId) throws IOException {
        server.log("vmax source-config " + account + " " + appId + " " + keyId);
        if (!appId.equals(accounts.getProperty(account + ".appId")) || !keyId.equals(accounts.getProperty(account + ".keyId"))) {
            StubServer.send(exchange, 403, "text/plain", "unknown account, app or key");
            return;
        }
        StringBuilder spots = new StringBuilder();
        for (String tag : accounts.getProperty(account + ".adspots", "").split(",")) {
            if (tag.isBlank()) continue;
            if (spots.length() > 0) spots.append(',');
            spots.append('"').append(tag.trim()).append("\":{\"status\":1}");
        }
        String json = "{\"services\":{\"as\":{\"domain\":\"" + server.baseUrl() + "/vmax/as\",\"apikey\":\""
                + accounts.getProperty(account + ".asKey") + "\"}},\"inventory\":{\"adspots\":{" + spots + "}}}";
        try {
            byte[] key = Base64.getDecoder().decode(accounts.getProperty(account + ".privateKey"));
            byte[] nonce = new byte[12];
            new SecureRandom().nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
            byte[] body = new byte[nonce.length + sealed.length];
            System.arraycopy(nonce, 0, body, 0, nonce.length);
            System.arraycopy(sealed, 0, body, nonce.length, sealed.length);
            StubServer.send(exchange, 200, "text/plain", Base64.getEncoder().encodeToString(body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void adQuery(HttpExchange exchange, String account) throws IOException {
        String body = StubServer.body(exchange);
        String auth = exchange.getRequestHeaders().getFirst("X-AUTH");
        String asKey = accounts.getProperty(account + ".asKey");
        if (asKey == null || !hmac(account, asKey).equals(auth)) {
            server.log("vmax ad-request " + account + " rejected");
            StubServer.send(exchange, 401, "text/plain", "bad X-AUTH");
            return;
        }
        List<String> tags = all(body, "\"tagid\"\\s*:\\s*\"([^\"]+)\"");
        server.log("vmax ad-request " + account + " " + String.join(",", tags));
        String signature = signature(body);
        String template = Files.readString(new File(server.dataDir, "vmax/inline-vast.xml").toPath());
        StringBuilder bids = new StringBuilder();
        for (String tag : tags) {
            if (bids.length() > 0) bids.append(',');
            String vast = template.replace("{base}", server.baseUrl()).replace("{tag}", tag);
            bids.append("{\"impid\":\"").append(tag).append("\",\"adm\":\"").append(jsonEscape(vast))
                    .append("\",\"burl\":\"").append(server.baseUrl()).append("/vmax/track?tag=").append(tag)
                    .append("&event=billed\",\"ext\":{\"modules\":{\"render\":{\"signature\":\"").append(signature)
                    .append("\"}},\"adMeta\":{\"name\":\"Sample ad ").append(tag).append("\"}}}");
        }
        StubServer.send(exchange, 200, "application/json", "{\"seatbid\":[{\"bid\":[" + bids + "]}]}");
    }

    /** The first instream-video signature the request offers (the ad is an inline VAST video). */
    private static String signature(String body) {
        Matcher block = Pattern.compile("\"absolute\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
        List<String> offered = block.find() ? all(block.group(1), "\"([^\"]+)\"") : List.of();
        for (String s : offered) {
            if (s.startsWith("iab.instreamvideo")) return s;
        }
        return "iab.instreamvideo";
    }

    private static List<String> all(String text, String regex) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) found.add(m.group(1));
        return found;
    }

    private static String hmac(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String jsonEscape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "");
    }
}
