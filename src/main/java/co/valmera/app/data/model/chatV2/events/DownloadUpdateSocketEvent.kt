package co.valmera.app.data.model.chatV2.events

/**
 * The list of downloads changed.
 */
class DownloadUpdateSocketEvent(val isUpdate: Boolean)
