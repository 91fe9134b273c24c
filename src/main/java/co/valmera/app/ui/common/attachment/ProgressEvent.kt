/*
 * Carries the current file's upload progress, which the dialog treats as a percentage.
 */
package co.valmera.app.ui.common.attachment

class ProgressEvent(val value: Long? = null) : AttachmentEvent()
