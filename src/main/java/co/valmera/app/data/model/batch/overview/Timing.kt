/*
 * Parcels its ten fields in constructor order, and CREATOR reads them straight into the primary
 * constructor in that same order, so a changed order in either place shifts every later value.
 * start and end cannot be null, so a null read from a parcel becomes "". The secondary constructor
 * does the same for null times and leaves id and batchId at 0 and subjectId at -1 for an unsaved
 * class.
 */
package co.valmera.app.data.model.batch.overview

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One class of a batch: its day (0 Sunday .. 6 Saturday), times ("HH:mm:ss"), subject (-1 when it has none) and faculty. */
class Timing(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("batchId") var batchId: Int = 0,
    @SerializedName("day") var day: Int = 0,
    @SerializedName("start") var start: String = "",
    @SerializedName("end") var end: String = "",
    @SerializedName("subjectId") var subjectId: Int = -1,
    @SerializedName("subjectName") var subjectName: String? = null,
    @SerializedName("facultyId") var facultyId: Int = 0,
    @SerializedName("facultyName") var facultyName: String? = null,
    @SerializedName("facultyImageUrl") var facultyImageUrl: String? = null
) : Parcelable {

    /**
     * Null strings are written as null; only start and end are turned into "" on the way back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id); parcel.writeInt(batchId); parcel.writeInt(day)
        parcel.writeString(start); parcel.writeString(end)
        parcel.writeInt(subjectId); parcel.writeString(subjectName)
        parcel.writeInt(facultyId); parcel.writeString(facultyName); parcel.writeString(facultyImageUrl)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Timing> {
            // A parcel holding a null end yields end "" rather than failing, because the primary
            // constructor takes non-null Strings there.
            override fun createFromParcel(p: Parcel) = Timing(p.readInt(), p.readInt(), p.readInt(), p.readString() ?: "",
                p.readString() ?: "", p.readInt(), p.readString(), p.readInt(), p.readString(), p.readString())
            override fun newArray(size: Int) = arrayOfNulls<Timing>(size)
        }
    }

    /** A class on a weekday from start to end ("HH:mm:ss"), not yet saved. */
    constructor(day: Int, start: String?, end: String?) : this(0, 0, day, start ?: "", end ?: "")
}
