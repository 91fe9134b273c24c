package com.thin.downloadmanager;

/** Download status listener of the Thin DownloadManager stand-in (see h). */
public interface e {
    /** Progress: id, total bytes, bytes so far, percent. */
    void a(int id, long totalBytes, long downloadedBytes, int progress);

    /** Failure: id, error code, message. */
    void f(int id, int errorCode, String errorMessage);

    /** Completion. */
    void ll(int id);
}
