package co.valmera.app.data.model.chatV2.events

/**
 * An event the server pushes to the whole app: what it is about (context, e.g. "chat") and its
 * type (e.g. "message").
 */
open class GlobalSocketEvent(var context: String? = null, var type: String? = null)
