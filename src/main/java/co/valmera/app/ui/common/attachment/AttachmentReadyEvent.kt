/*
 * Signals that one file's upload has ended, carrying its resulting attachment or null.
 */
package co.valmera.app.ui.common.attachment

import co.valmera.app.data.model.notices.history.Attachment

class AttachmentReadyEvent(val attachment: Attachment? = null) : AttachmentEvent()
