/*
 * Network handler on HttpURLConnection: fetch GETs a URL, upload POSTs bytes to a URL and post
 * POSTs text to the address given as its label. Each answers the status code and the response
 * body, or null when the request fails, and is timed under its label by a MonitorTimer.
 */
package cp.bd.core;

import app.monitor.MonitorBase;
import app.monitor.NetworkBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FallbackNetworkBridge extends NetworkBridge {
    @Override
    public Object[] fetch(String label, String url) {
        return request(label, url, null);
    }

    @Override
    public Object[] post(String label, String data) {
        return request(label, label, data.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Object[] upload(String label, byte[] data, String url) {
        return request(label, url, data);
    }

    // A null body makes a GET; any other body is POSTed.
    private static Object[] request(String label, String url, byte[] body) {
        MonitorBase.MonitorTimer timer = new MonitorBase.MonitorTimer();
        timer.start(label);
        HttpURLConnection connection = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                os = connection.getOutputStream();
                os.write(body);
            }
            int status = connection.getResponseCode();
            is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while (is != null && (n = is.read(buffer)) != -1) {
                response.write(buffer, 0, n);
            }
            timer.stopSla("success", status);
            return new Object[]{status, response.toByteArray()};
        } catch (IOException | RuntimeException e) {
            timer.stopApiError(e.toString(), -1);
            return null;
        } finally {
            closeQuietly(os);
            closeQuietly(is);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
