package co.valmera.app.data.model.chatV2.events

/**
 * An event the server pushes to the whole app.
 */
open class GlobalSocketEvent
