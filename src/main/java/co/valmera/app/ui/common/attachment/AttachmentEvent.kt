package co.valmera.app.ui.common.attachment

/**
 * What an upload dialog's bus carries: a file's progress or its result.
 */
abstract class AttachmentEvent
