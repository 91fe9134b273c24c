package co.valmera.app.data.model.chat

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A chat message a notification brought (param_message): the conversation it is in and its text. */
@Parcelize
class DbMessage(var conversationId: Int = 0, var senderName: String? = null, var message: String? = null) : Parcelable
