package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the UniSDK framework's HTTP queue (host code that can't be had). An item is sent
 * over HTTP with its method, body and headers; a 2xx answer's body, or null (no connection,
 * another status), goes to the callback with the item's transParam. leftRetry is how many more
 * tries follow a failed one. bSync sends in the calling thread; otherwise the named queue sends
 * its items one after another in its own thread.
 */
public class HTTPQueue {

    private static final String TAG = "UniSDK HTTPQueue";

    private static final Map<String, HTTPQueue> QUEUES = new HashMap<>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public boolean bSync;
        public int leftRetry;
        public String transParam;
        public HTTPCallback callback;
        private String body;
        private Map<String, String> headers = new HashMap<>();

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = QUEUES.get(name);
        if (queue == null) {
            queue = new HTTPQueue();
            QUEUES.put(name, queue);
        }
        return queue;
    }

    public void addItem(final QueueItem item) {
        if (item.bSync) {
            send(item);
        } else {
            executor.execute(() -> send(item));
        }
    }

    private static void send(QueueItem item) {
        String response = null;
        for (int i = 0; response == null && i <= item.leftRetry; i++) {
            response = request(item);
        }
        if (item.callback != null) {
            item.callback.processResult(response, item.transParam);
        }
    }

    private static String request(QueueItem item) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(item.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(item.method);
            for (Map.Entry<String, String> header : item.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (item.body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(item.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                UniSdkUtils.w(TAG, item.url + " answered " + code);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                return buf.toString(StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, item.url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
