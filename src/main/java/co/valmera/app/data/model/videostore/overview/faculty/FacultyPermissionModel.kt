/*
 * Gson reads the permission texts and the do and don't lists into this class. Parcelable lets the
 * object be put into a Bundle or Intent.
 */
package co.valmera.app.data.model.videostore.overview.faculty

import android.os.Parcel
import android.os.Parcelable

/** What a course's faculties may and may not do. */
class FacultyPermissionModel() : Parcelable {
    var text: String? = null
    var line1: String? = null
    var doList: ArrayList<String>? = null
    var dontList: ArrayList<String>? = null

    /**
     * Reads in writeToParcel's order. createStringArrayList gives back null for a list written as
     * null, so a missing list stays null after the round trip.
     */
    constructor(parcel: Parcel) : this() {
        text = parcel.readString()
        line1 = parcel.readString()
        doList = parcel.createStringArrayList()
        dontList = parcel.createStringArrayList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(line1)
        parcel.writeStringList(doList)
        parcel.writeStringList(dontList)
    }

    override fun describeContents() = 0

    /**
     * Named CREATOR so the outer class gets the static CREATOR field that Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<FacultyPermissionModel> {
        override fun createFromParcel(parcel: Parcel) = FacultyPermissionModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<FacultyPermissionModel>(size)
    }
}
