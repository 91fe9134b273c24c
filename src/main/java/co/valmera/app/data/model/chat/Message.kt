package co.valmera.app.data.model.chat

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One chat message; messageType is "text" unless it carries an attachment.
 */
@Parcelize
class Message(
    var messageId: Int = 0,
    var senderId: Int = 0,
    var senderName: String? = null,
    var message: String? = null,
    var messageType: String? = "text",
    var attachmentUrl: String? = null
) : Parcelable
