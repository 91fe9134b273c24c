/*
 * Writes download progress through DataManager and announces it on the application's secondary
 * socket event bus. recordDownload stores the new status, reads the stored record back and sends a
 * DownloadSocketEvent carrying the status and that record's id. sendDownloadUpdate sends only a
 * flag on the same bus. If the bus is null, nothing is sent, but the database write still happens.
 */
package co.valmera.app.ui.common.offline.manager

import android.content.Context
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.db.offlinePlayer.OfflineContent
import co.valmera.app.data.model.chatV2.events.DownloadSocketEvent
import co.valmera.app.data.model.chatV2.events.DownloadUpdateSocketEvent
import co.valmera.app.data.model.chatV2.events.SocketEventRxBus
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DownloadStatusNotifier @Inject constructor(
    applicationContext: Context,
    manager: DataManager
) {
    private var dataManager: DataManager = manager

    fun findDownloadByUri(uri: String): OfflineContent {
        return dataManager.getDownloadByUri(uri)
    }

    fun recordDownload(
        id: String,
        status: Int,
        timeStamp: String,
        bytesDownloaded: Long
    ): Int? {
        // The value returned is whatever DataManager reports for this update, possibly null, and
        // it is returned whether or not the event is sent.
        val result = dataManager.updateDownloadStatus(
            id,
            status,
            timeStamp,
            bytesDownloaded
        )
        // The id passed in is looked up as a uri, and the event carries the stored record's own id
        // rather than the argument.
        val download = findDownloadByUri(id)
        val downloadInfo = DownloadSocketEvent(status, download.id)
        socketEventRxBus?.send(downloadInfo)
        return result
    }

    /**
     * The cast fails unless the application context is a ValmeraApplication.
     */
    private var socketEventRxBus: SocketEventRxBus? =
        (applicationContext as ValmeraApplication).socketEventBusSecondary

    fun sendDownloadUpdate(isUpdate : Boolean) {
        val downloadInfo = DownloadUpdateSocketEvent(isUpdate)
        socketEventRxBus?.send(downloadInfo)
    }
}
