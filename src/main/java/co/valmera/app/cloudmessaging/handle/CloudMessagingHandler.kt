package co.valmera.app.cloudmessaging.handle

/**
 * Handles the cloud messages of one sender.
 */
class CloudMessagingHandler
