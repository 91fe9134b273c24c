/*
 * Holds one reseller permission as Gson reads it from a reply, and implements Parcelable so it can
 * be put into a Bundle or Intent.
 */
package co.valmera.app.data.model.videostore.overview

import android.os.Parcel
import android.os.Parcelable

/** One permission a course's owner gives its resellers: status 1 on, 0 off, -1 not shown. */
class ResellPermissionModel() : Parcelable {
    var key: String? = null
    var label: String? = null
    var description: String? = null
    var status: Int = 0

    /**
     * Reads in exactly the order writeToParcel writes (key, label, description, status);
     * reordering either side shifts every field after the change.
     */
    constructor(parcel: Parcel) : this() {
        key = parcel.readString()
        label = parcel.readString()
        description = parcel.readString()
        status = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(label)
        parcel.writeString(description)
        parcel.writeInt(status)
    }

    override fun describeContents() = 0

    /**
     * Named CREATOR so Kotlin emits the static CREATOR field that Android looks up when it
     * rebuilds the object from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ResellPermissionModel> {
        override fun createFromParcel(parcel: Parcel) = ResellPermissionModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ResellPermissionModel>(size)
    }
}
