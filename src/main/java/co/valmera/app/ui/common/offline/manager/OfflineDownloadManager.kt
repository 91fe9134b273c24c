package co.valmera.app.ui.common.offline.manager

import android.content.Context
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DataSource

/**
 * The app's offline videos, over ExoPlayer's DownloadManager.
 */
class OfflineDownloadManager(
        context: Context,
        dataSourceFactory: DataSource.Factory,
        private val downloadManager: DownloadManager
) {

    /**
     * Lets the downloads that were paused go on.
     */
    fun resume() {
        downloadManager.resumeDownloads()
    }
}
