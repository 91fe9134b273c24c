package co.valmera.app.utils.events

/**
 * A conversation the chat socket is to join, sent on the app's socket bus.
 */
class SocketConnectedEvent(val conversationId: Int)
