package com.b;

import android.content.Context;

/** Stand-in for PRDownloader (not served here; see h): keeps the configuration it is initialised with. */
public class g_2 {
    static h config = h.aYh().aYi();

    public static void a(Context context, h configuration) {
        config = configuration;
    }

    /** download(url, dirPath, fileName): a request builder; aYU() builds it, a(listener) starts it. */
    public static DownloadRequest y(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
