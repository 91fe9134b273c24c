package com.thin.downloadmanager;

/** The default retry policy of the Thin DownloadManager stand-in (see h): one retry. */
public class a_2 {
    final int retries = 1;
}
