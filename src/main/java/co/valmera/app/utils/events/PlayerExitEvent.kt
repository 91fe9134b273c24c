package co.valmera.app.utils.events

/**
 * A video player closed.
 */
class PlayerExitEvent
