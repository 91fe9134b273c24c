/*
 * Fetches with OkHttp's default client, so the timeouts g_2 keeps are never applied, unlike
 * PRDownloader, which uses its configured read and connect timeouts.
 */
package com.b;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for PRDownloader's download request (built by g_2.y(...).aYU()): a(listener) downloads
 * the url into dirPath/fileName with OkHttp on a background thread and reports on the main thread.
 */
public class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static int nextId = 1;

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /** The builder's build(). */
    public DownloadRequest aYU() {
        return this;
    }

    /** start(listener): the download's id. */
    public int a(c listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File target = new File(dirPath, fileName);
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code());
                target.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                main.post(listener::MN);
            } catch (IOException | IllegalArgumentException e) {
                target.delete();
                main.post(() -> listener.a(new a(e.getMessage())));
            }
        }).start();
        return nextId++;
    }
}
