/*
 * Selectable item with an id, a title and a selection flag that can be passed as a Parcelable.
 * Fields are written in one order by writeToParcel and read back in the same order by the parcel
 * constructor.
 */
package co.valmera.app.ui.tutor.signups

import android.os.Parcel
import android.os.Parcelable

open class KSelectable() : Parcelable {
    var itemId: Int = 0
    var title: String? = null
    var isSelected: Boolean = false

    constructor(parcel: Parcel) : this() {
        itemId = parcel.readInt()
        title = parcel.readString()
        // The flag is stored as a byte, 1 for selected and 0 otherwise, so any nonzero byte reads
        // back as selected.
        isSelected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(itemId)
        parcel.writeString(title)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<KSelectable> {
        override fun createFromParcel(parcel: Parcel): KSelectable {
            return KSelectable(parcel)
        }

        override fun newArray(size: Int): Array<KSelectable?> {
            return arrayOfNulls(size)
        }
    }
}
