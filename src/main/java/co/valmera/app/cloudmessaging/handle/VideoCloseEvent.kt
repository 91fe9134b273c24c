package co.valmera.app.cloudmessaging.handle

/**
 * The open video player is to close.
 */
class VideoCloseEvent
