// Stand-in for the ad SDK's tracking server: a JDK HttpServer on 127.0.0.1 (free port). It keeps the
// JSON bodies posted to each path; /track/* answers {"extraParam":"0"} and /config answers
// {"state":N} with the state its starter set.
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingServer {

    private final HttpServer server;
    private final Map<String, List<String>> bodies = new ConcurrentHashMap<>();
    private volatile int state;
    private volatile String extraParam = "0";

    private TrackingServer(HttpServer server) {
        this.server = server;
    }

    public static TrackingServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        TrackingServer trackingServer = new TrackingServer(httpServer);
        httpServer.createContext("/", trackingServer::handle);
        httpServer.start();
        return trackingServer;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What /config answers as {"state":N}. */
    public void setState(int state) {
        this.state = state;
    }

    /** What /track/* answers as {"extraParam":"..."}; "0" by default. */
    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    /** The bodies received on this path, oldest first. */
    public List<String> getBodies(String path) {
        return new ArrayList<>(bodies.getOrDefault(path, new ArrayList<>()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
        }
        bodies.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>())
                .add(new String(buffer.toByteArray(), StandardCharsets.UTF_8));

        String answer;
        int code = 200;
        if (path.equals("/config")) {
            answer = "{\"state\":" + state + "}";
        } else if (path.startsWith("/track/")) {
            answer = "{\"extraParam\":\"" + extraParam + "\"}";
        } else {
            answer = "{}";
            code = 404;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
