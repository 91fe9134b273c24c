package co.valmera.app.data.model.chatV2

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

/**
 * A user that can be picked for a chat, or a participant of one (userType 1 student, 2 parent, 3 faculty).
 */
@Parcelize
class ChatUser(
    var userId: Int = 0,
    var name: String? = null,
    var imageUrl: String? = null,
    var subName: String? = null,
    var label: String? = null,
    var userType: Int = 0,
    var itemId: String? = null,
    var permissions: ChatPermissions? = null
) : Parcelable, Serializable
