package com.thin.downloadmanager;

import android.net.Uri;

/** A download request of the Thin DownloadManager stand-in (see h): source, destination, policy, listener. */
public class c_2 {
    final Uri uri;
    Uri destination;
    a_2 retryPolicy;
    e listener;

    public c_2(Uri uri) {
        this.uri = uri;
    }

    public c_2 a(a_2 retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public c_2 aC(Uri destination) {
        this.destination = destination;
        return this;
    }

    public c_2 a(e listener) {
        this.listener = listener;
        return this;
    }
}
