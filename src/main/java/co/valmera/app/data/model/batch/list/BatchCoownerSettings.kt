/*
 * Seven permission ints are parcelled in constructor order, and CREATOR passes seven reads
 * straight into the constructor. writeToParcel's order must therefore match the parameter order,
 * or permissions land on the wrong fields. @JvmOverloads gives Java callers constructors taking
 * any leading run of the arguments, each missing one being 0.
 */
package co.valmera.app.data.model.batch.list

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** What a co-owner of a batch may do there (1 allowed), handed between the batch screens. */
class BatchCoownerSettings @JvmOverloads constructor(
    @SerializedName("resourceManagementPermission") var resourceManagementPermission: Int = 0,
    @SerializedName("studentManagementPermission") var studentManagementPermission: Int = 0,
    @SerializedName("homeworkManagementPermission") var homeworkManagementPermission: Int = 0,
    @SerializedName("testPermission") var testPermission: Int = 0,
    @SerializedName("attendancePermission") var attendancePermission: Int = 0,
    @SerializedName("announcementPermission") var announcementPermission: Int = 0,
    @SerializedName("batchEditPermission") var batchEditPermission: Int = 0
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(resourceManagementPermission)
        parcel.writeInt(studentManagementPermission); parcel.writeInt(homeworkManagementPermission); parcel.writeInt(testPermission)
        parcel.writeInt(attendancePermission); parcel.writeInt(announcementPermission); parcel.writeInt(batchEditPermission)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BatchCoownerSettings> {
            // Kotlin evaluates arguments left to right, so the first readInt fills
            // resourceManagementPermission; e.g. a parcel of 1,0,0,1,0,0,0 grants only the
            // resource and test permissions.
            override fun createFromParcel(parcel: Parcel) = BatchCoownerSettings(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(),
                parcel.readInt(), parcel.readInt(), parcel.readInt())
            override fun newArray(size: Int) = arrayOfNulls<BatchCoownerSettings>(size)
        }
    }
}
