package co.valmera.app.data.model.batch.list

import android.os.Parcel
import android.os.Parcelable

/** What a co-owner of a batch may do there, handed between the batch screens. */
class BatchCoownerSettings() : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BatchCoownerSettings> {
            override fun createFromParcel(parcel: Parcel) = BatchCoownerSettings()
            override fun newArray(size: Int) = arrayOfNulls<BatchCoownerSettings>(size)
        }
    }
}
