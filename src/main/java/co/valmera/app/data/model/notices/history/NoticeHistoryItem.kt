package co.valmera.app.data.model.notices.history

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** One announcement sent to a batch, handed between the batch page and the announcement screens. */
@Parcelize
class NoticeHistoryItem(var id: Int = 0, var message: String? = null, var createdAt: String? = null) : Parcelable
