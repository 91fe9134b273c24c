/*
 * Holds one recipient with a selection flag, and parcels it by hand so the selection can be passed
 * between screens.
 */
package co.valmera.app.data.model.notifications

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One recipient a notification can go to: a batch, a course or an app-downloads group ("radio":
 * only one of its kind). value is the server's id of it.
 */
class RecipientModel() : Parcelable {

    @SerializedName("name")
    var name: String? = null

    /**
     * A plain Int, so it is 0 when the answer omits value.
     */
    @SerializedName("value")
    var value: Int = 0

    @SerializedName("type")
    var type: String? = null

    @SerializedName("isSelected")
    var isSelected: Boolean = false

    /**
     * Reads in the same order writeToParcel writes: name, value, type, then the selection as an
     * Int.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        value = parcel.readInt()
        type = parcel.readString()
        // A Boolean travels as 1 or 0; any value other than 1 reads back as false.
        isSelected = parcel.readInt() == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(value)
        parcel.writeString(type)
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RecipientModel> {
        override fun createFromParcel(parcel: Parcel): RecipientModel = RecipientModel(parcel)

        override fun newArray(size: Int): Array<RecipientModel?> = arrayOfNulls(size)
    }
}
