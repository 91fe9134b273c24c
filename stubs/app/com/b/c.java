package com.b;

/** Stand-in for PRDownloader's OnDownloadListener: MN = onDownloadComplete, a = onError. */
public interface c {
    void MN();

    void a(a error);
}
