/*
 * Holds a student that Gson reads from the recommend list, plus a selection flag kept apart from
 * that data. The class is both Parcelable, for Bundles, and Serializable. The parcel carries every
 * data field in a fixed order, and that order must match between the constructor and
 * writeToParcel.
 */
package co.valmera.app.data.model.videostore.recommendCourse

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** A student a course can be recommended to. */
class RecommendUser() : Parcelable, Serializable {
    var id: Int? = null
    var name: String? = null
    var mobile: String? = null
    var imageUrl: String? = null
    var joinDate: String? = null
    private var isNew: Int = 0

    /**
     * Marked transient, so Gson and Java serialization both skip it, and the parcel never carries
     * it; any copy made those ways starts unselected.
     */
    @Transient
    var isSelected = false
        private set

    constructor(parcel: Parcel) : this() {
        // readValue pairs with writeValue(id), which records null too, so a missing id comes back
        // as null rather than 0.
        id = parcel.readValue(Int::class.java.classLoader) as Int?
        name = parcel.readString()
        mobile = parcel.readString()
        imageUrl = parcel.readString()
        joinDate = parcel.readString()
        isNew = parcel.readInt()
    }

    /** 1 for a student who joined lately. */
    fun isNew() = isNew

    /**
     * The only way to change isSelected from outside, since its setter is private.
     */
    fun setIsSelected(selected: Boolean) {
        isSelected = selected
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(mobile)
        parcel.writeString(imageUrl)
        parcel.writeString(joinDate)
        parcel.writeInt(isNew)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<RecommendUser> {
        override fun createFromParcel(parcel: Parcel) = RecommendUser(parcel)
        override fun newArray(size: Int) = arrayOfNulls<RecommendUser>(size)
    }
}
