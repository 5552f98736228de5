/*
 * Stand-in for the SDK's ad server, which is not rebuilt here: a small HTTP server on loopback,
 * started in-process by the tests and the example. It answers the SDK's requests in the envelope
 * ApiClient reads ({"ET":0,"M":{...}}, or a nonzero ET with EM), issues and checks tokens, hands
 * out the ads and media that its caller gave it, and records every request and report.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubAdServer {

    /** One request as the server received it: its path and its form parameters. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        @Override public String toString() {
            return path + " " + params;
        }
    }

    public static final long TOKEN_LIFETIME = 60 * 60 * 1000L;
    public static final long IDENTITY_LIFETIME = 24 * 60 * 60 * 1000L;

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Each report as "exposure &lt;ad token&gt;" or "click &lt;ad token&gt;". */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    public final Set<String> tagIds = ConcurrentHashMap.newKeySet();
    /** The launcher ad as JSON, or null for none. */
    public volatile String launcherAd;
    /** Native ads as JSON by ad placement. */
    public final Map<String, String> nativeAds = new ConcurrentHashMap<>();
    /** Media files by path. */
    public final Map<String, byte[]> media = new ConcurrentHashMap<>();

    private final HttpServer server;

    public StubAdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The url of a path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            requests.add(new Request(path, new LinkedHashMap<>()));
            byte[] file = media.get(path);
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        requests.add(new Request(path, params));
        String json = answer(path, params);
        if (json == null) send(exchange, 404, new byte[0]);
        else send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String path, Map<String, String> params) {
        if (path.equals("/oauth/token")) {
            if (isEmpty(params.get("client_id")) || isEmpty(params.get("client_secret"))
                    || !"client_credentials".equals(params.get("grant_type"))) {
                return error(1, "invalid client");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return ok("{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"scope\":\""
                    + params.get("scope") + "\",\"expires_in\":" + TOKEN_LIFETIME + "}");
        }
        if (!path.equals("/v1/clientele") && !path.startsWith("/v1/ad-")) return null;
        if (!tokens.contains(String.valueOf(params.get("access_token")))) return error(401, "invalid token");
        if (path.equals("/v1/clientele")) {
            if (isEmpty(params.get("tagId"))) return error(1, "missing tagId");
            tagIds.add(params.get("tagId"));
            return ok("{\"expireTime\":" + (System.currentTimeMillis() + IDENTITY_LIFETIME) + "}");
        }
        if (!tagIds.contains(String.valueOf(params.get("tagId")))) return error(400, "unknown tagId");
        switch (path) {
            case "/v1/ad-search/kp/one":
                return ok(launcherAd == null ? "{}" : launcherAd);
            case "/v1/ad-search/one":
                String ad = nativeAds.get(String.valueOf(params.get("adPlacement")));
                return ok(ad == null ? "{}" : ad);
            case "/v1/ad-determine-exposure":
                reports.add("exposure " + params.get("token"));
                return "{\"ET\":0}";
            case "/v1/ad-click":
                reports.add("click " + params.get("token"));
                return "{\"ET\":0}";
            default:
                return null;
        }
    }

    private static String ok(String m) {
        return "{\"ET\":0,\"M\":" + m + "}";
    }

    private static String error(int et, String em) {
        return "{\"ET\":" + et + ",\"EM\":\"" + em + "\"}";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
