package co.valmera.app.data.model.chat

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The other user of a one-to-one chat, as a profile or a deeplink hands it to the chat window.
 */
@Parcelize
class DbParticipant(var userId: Int = 0, var name: String? = null, var imageUrl: String? = null) : Parcelable
