package co.valmera.app.data.model.chatV2

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

/**
 * The server's 0/1 flags of a participant in a conversation, or of the user in the whole conversation.
 */
@Parcelize
class ChatPermissions(
    var isAdmin: Int = 0,
    var canReply: Int = 1,
    var canAddMembers: Int = 0,
    var canDeleteMembers: Int = 0,
    var canTurnOffReply: Int = 0
) : Parcelable, Serializable
