package co.valmera.app.utils.events

/** The student home's state for the app's socket: 1 paused or gone, 2 stopped, 3 resumed, 5 a tab other than home. */
class SocketTriggerEvent(val state: Int)
