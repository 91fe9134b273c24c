package co.valmera.app.data.model.batch.list

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** What a co-owner of a batch may do there (1 allowed), handed between the batch screens. */
class BatchCoownerSettings(
    @SerializedName("resourceManagementPermission") var resourceManagementPermission: Int = 0
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(resourceManagementPermission)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BatchCoownerSettings> {
            override fun createFromParcel(parcel: Parcel) = BatchCoownerSettings(parcel.readInt())
            override fun newArray(size: Int) = arrayOfNulls<BatchCoownerSettings>(size)
        }
    }
}
