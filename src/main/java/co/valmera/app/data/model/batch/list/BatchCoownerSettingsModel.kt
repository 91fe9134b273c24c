package co.valmera.app.data.model.batch.list

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** One co-owner setting of a batch (type e.g. "STUDENT", "VIDEO"), shown as a switch; value 1 allowed. */
@Parcelize
class BatchCoownerSettingsModel(var type: String? = null, var name: String? = null, var value: Int = 0) : Parcelable
