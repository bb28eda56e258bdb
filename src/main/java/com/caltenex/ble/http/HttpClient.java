/*
 * Sends a URL-encoded form by POST on a new thread for each call and reports the outcome on the
 * main looper through RequestCallback. Status 200 goes to onSuccess with the body. Any other
 * status goes to onError with that status and the body. A thrown exception gives status 0 and the
 * exception's text. Because each call runs on its own thread, answers to several calls can arrive
 * in any order.
 */
package com.caltenex.ble.http;

import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.http.callback.RequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form on a worker thread and answers on the main thread.
 */
public class HttpClient {

    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread called request.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void request(final String url, final Map<String, String> params, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body;
                HttpURLConnection connection = null;
                try {
                    StringBuilder form = new StringBuilder();
                    // Keys and values are encoded as UTF-8 and joined in the map's iteration
                    // order; for example {a: "x y", b: "1"} gives "a=x+y&b=1". A null key or value
                    // throws, which ends in onError with status 0.
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    code = connection.getResponseCode();
                    // Codes from 400 up carry their body on the error stream, which can be null;
                    // the loop then leaves the body empty.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[1024];
                    int count;
                    while (in != null && (count = in.read(chunk)) != -1) {
                        buffer.write(chunk, 0, count);
                    }
                    body = buffer.toString("UTF-8");
                } catch (Exception e) {
                    // Any failure, even one after the status was read, resets the status to 0, so
                    // the caller sees it as no answer.
                    code = 0;
                    body = e.toString();
                } finally {
                    // Runs on both paths, so the connection is released before the callback is
                    // posted.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final int status = code;
                final String result = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 200 counts as success; 201 or 204, for example, go to
                        // onError.
                        if (status == HttpURLConnection.HTTP_OK) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(status, result);
                        }
                    }
                });
            }
        }).start();
    }
}
