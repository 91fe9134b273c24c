package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for Thin DownloadManager (not served here), under the obfuscated names the app calls:
 * h is the manager, c_2 a request, a_2 the default retry policy, e the status listener. It
 * downloads each request with OkHttp on a background thread, retrying as the policy allows, and
 * reports progress, failure and completion on the main thread.
 */
public class h {

    private static final int ERROR_HTTP = 1005;
    private static final int ERROR_IO = 1007;

    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Queues the request; returns its download id. */
    public int e(c_2 request) {
        int id = ids.incrementAndGet();
        executor.execute(() -> run(id, request));
        return id;
    }

    private void run(int id, c_2 request) {
        e listener = request.listener;
        int attempts = 1 + (request.retryPolicy == null ? 0 : request.retryPolicy.retries);
        String error = null;
        int code = ERROR_IO;
        for (int attempt = 0; attempt < attempts; attempt++) {
            Request httpRequest = new Request.Builder().url(request.uri.toString()).build();
            try (Response response = client.newCall(httpRequest).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    code = ERROR_HTTP;
                    error = "HTTP " + response.code();
                    continue;
                }
                File file = new File(request.destination.getPath());
                File parent = file.getParentFile();
                if (parent != null) parent.mkdirs();
                long total = body.contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        long soFar = done;
                        int percent = total > 0 ? (int) (100 * done / total) : 0;
                        if (listener != null) main.post(() -> listener.a(id, total, soFar, percent));
                    }
                }
                if (listener != null) main.post(() -> listener.ll(id));
                return;
            } catch (IOException ex) {
                code = ERROR_IO;
                error = ex.getMessage() == null ? ex.toString() : ex.getMessage();
            }
        }
        int errorCode = code;
        String message = error;
        if (listener != null) main.post(() -> listener.f(id, errorCode, message));
    }
}
