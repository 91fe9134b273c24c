package co.valmera.app.data.model.base

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A named choice (a subject, a faculty, a filter option) and its id.
 */
class NameId(
    @SerializedName("name") var name: String? = null,
    @SerializedName("id") var id: Int = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(id)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NameId> {
            override fun createFromParcel(parcel: Parcel) = NameId(parcel.readString(), parcel.readInt())
            override fun newArray(size: Int) = arrayOfNulls<NameId>(size)
        }
    }
}
