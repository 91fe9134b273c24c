package co.valmera.app.data.model.chatV2.events

/**
 * A download's new status, by the stored row's id.
 */
class DownloadSocketEvent(val status: Int, val id: String?)
