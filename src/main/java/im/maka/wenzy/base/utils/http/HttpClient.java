package im.maka.wenzy.base.utils.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import im.maka.wenzy.base.utils.MainThreadExecutor;
import im.maka.wenzy.base.utils.rx.RxBus;

/**
 * Talks to the app's servers. A 401 answer means the session has expired; it is posted on RxBus
 * as an ErrorEvent, on the main thread, which logs the user out.
 */
public class HttpClient {

    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Posts a JSON body and returns the HTTP status code.
     */
    public int postJson(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                MainThreadExecutor.post(() -> RxBus.getInstance().post(new ErrorEvent(new IOException("HTTP 401 from " + url))));
            }
            return code;
        } finally {
            connection.disconnect();
        }
    }
}
