package co.valmera.app.data.db.offlinePlayer

/**
 * A video kept for offline play, by the uri it was downloaded from.
 */
class OfflineContent(
        var id: Int = 0,
        var uri: String? = null,
        var status: Int = 0,
        var timeStamp: String? = null,
        var bytesDownloaded: Long = 0
)
