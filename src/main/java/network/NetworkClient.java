/*
 * Singleton that sends a JSON body by POST to a path under the configured server URL. Each call
 * builds its URL and JSON on the caller's thread, then runs the request on one background thread,
 * so requests go out one at a time in call order. Every outcome, whether a success body, a non-2xx
 * status or an exception, is posted to the main looper, so callbacks never run on the worker.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import com.ht.adsdk.core.config.AdConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON POST 到 AdConfig.serverUrl + path；请求在后台线程，回调在主线程
 */
public class NetworkClient {

    private static final NetworkClient INSTANCE = new NetworkClient();

    /**
     * A single thread means a slow request delays every later one queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private NetworkClient() {
    }

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    public void post(String path, Map<String, Object> body, ResponseCallback callback) {
        // The URL and JSON string are fixed at call time, so later changes to serverUrl or to the
        // map do not affect a queued request.
        final String url = AdConfig.serverUrl + path;
        final String json = new JSONObject(body).toString();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                // Both timeouts are 10 seconds in milliseconds; a hang in either phase ends in
                // onFailure with the exception text.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Only 2xx counts as success; for example, a 404 gives onFailure with "HTTP 404",
                // and the body is not read.
                if (code < 200 || code >= 300) {
                    mainHandler.post(() -> callback.onFailure("HTTP " + code));
                    return;
                }
                // Reads the body in 4 KB chunks until the end of the stream, then decodes all the
                // bytes as UTF-8 at once, so multibyte characters split across chunks still decode
                // correctly.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] chunk = new byte[4096];
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        buffer.write(chunk, 0, n);
                    }
                }
                String response = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                mainHandler.post(() -> callback.onSuccess(response));
            } catch (Exception e) {
                // The message is taken into a local so the lambda posted to the main thread
                // captures an effectively final value.
                String message = String.valueOf(e);
                mainHandler.post(() -> callback.onFailure(message));
            } finally {
                // Disconnect runs on every path, including the early return after a bad status.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
