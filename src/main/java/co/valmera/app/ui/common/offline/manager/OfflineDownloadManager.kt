/*
 * Keeps an in-memory map from uri to ExoPlayer Download. The map is filled from the download index
 * once, at construction, and kept current by a listener on the same DownloadManager. Changes to
 * downloads that have a record in the data manager are passed to the application's offline manager
 * with the state, a UTC timestamp and the bytes so far. Removals notify that manager whether or
 * not a record exists. play sets the record's salt and mode on the application before it queues
 * the request.
 */
package co.valmera.app.ui.common.offline.manager

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentManager
import co.valmera.app.ValmeraApplication
import co.valmera.app.utils.DateUtils
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util

/**
 * The app's offline videos, over ExoPlayer's DownloadManager: the downloads in its index by their
 * uri, starting a download, and each change of a download's state, which DownloadStatusNotifier
 * records on the video's record and hands to the screens.
 */
class OfflineDownloadManager(
        context: Context,
        dataSourceFactory: DataSource.Factory,
        private val downloadManager: DownloadManager
) {

    /** A screen that lists the downloads. */
    interface OfflineManagerListener {
        fun reloadContents()
    }

    /**
     * The application context must be a ValmeraApplication, or construction fails with a
     * ClassCastException.
     */
    private val application = context.applicationContext as ValmeraApplication

    /** The downloads in the index, by their uri. */
    val downloads = HashMap<Uri, Download>()

    init {
        // use closes the index cursor even if reading it fails.
        downloadManager.downloadIndex.getDownloads().use { cursor ->
            while (cursor.moveToNext()) downloads[cursor.download.request.uri] = cursor.download
        }
        downloadManager.addListener(object : DownloadManager.Listener {
            override fun onDownloadChanged(manager: DownloadManager, download: Download, finalException: Exception?) {
                downloads[download.request.uri] = download
                // play uses the uri string as the request id, so this id matches the key that
                // getDownloadByUri is looked up with.
                val id = download.request.id
                // only the videos the app keeps a record of
                if (application.appComponent.dataManager().getDownloadByUri(id) != null) {
                    application.offlineManager.recordDownload(id, download.state,
                            DateUtils.getCurrentTimeInUtc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), download.bytesDownloaded)
                }
            }

            override fun onDownloadRemoved(manager: DownloadManager, download: Download) {
                downloads.remove(download.request.uri)
                // true is sent on every removal, whether or not the app had a record of the
                // download.
                application.offlineManager.sendDownloadUpdate(true)
            }
        })
    }

    /**
     * Lets the downloads that were paused go on.
     */
    fun resume() {
        downloadManager.resumeDownloads()
    }

    /** The request of the download of uri, to play it from the cache; null when it is not downloaded. */
    fun getDownloadRequest(uri: Uri): DownloadRequest? =
            downloads[uri]?.takeIf { it.state != Download.STATE_FAILED }?.request

    /**
     * Downloads the video at uri (again, if it stopped or failed), keyed by its uri, encrypted as
     * its record says (an ".m3u8" extension is an HLS video).
     */
    fun play(fragmentManager: FragmentManager, contentKey: String?, uri: Uri, extension: String,
             renderersFactory: RenderersFactory, preferExtensionDecoders: Boolean) {
        val content = application.appComponent.dataManager().getDownloadByUri(uri.toString())
        application.setMagicSalt(content?.magicSalt)
        // An encryptionType of 1 gives mode 1. Any other type, or no record at all, gives 0, and
        // with no record the salt is null.
        application.setMagicMode(if (content?.encryptionType == 1) 1 else 0)
        val request = DownloadRequest.Builder(uri.toString(), uri)
                .setMimeType(if (extension.endsWith("m3u8")) MimeTypes.APPLICATION_M3U8 else null)
                .setData(Util.getUtf8Bytes(contentKey ?: ""))
                .build()
        downloadManager.addDownload(request)
        // Resuming clears the manager's paused state, so the new request can start straight away.
        downloadManager.resumeDownloads()
    }
}
