/*
 * Hand-written Parcelable for a name and mobile pair. The secondary constructor and writeToParcel
 * must keep the same field order.
 */
package co.valmera.app.data.model.contact

import android.os.Parcel
import android.os.Parcelable

/** One person picked from the phone's contacts. */
class ContactModel() : Parcelable {
    var name: String? = null
    var mobile: String? = null

    /**
     * Reads name and then mobile, the order in which writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        mobile = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(mobile)
    }

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR exposes it as the static field Android looks up when it
     * recreates the object.
     */
    companion object CREATOR : Parcelable.Creator<ContactModel> {
        override fun createFromParcel(parcel: Parcel) = ContactModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ContactModel>(size)
    }
}
