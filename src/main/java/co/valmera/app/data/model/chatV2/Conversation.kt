package co.valmera.app.data.model.chatV2

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A conversation: one-to-one (type 1), group (2) or broadcast (3); permissions are the user's own.
 */
@Parcelize
class Conversation(
    var conversationId: Int = 0,
    var conversationName: String? = null,
    var conversationType: Int = 0,
    var lastMessage: String? = null,
    var permissions: ChatPermissions? = null
) : Parcelable
