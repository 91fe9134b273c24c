package co.valmera.app.data.model.liveClasses.courseList

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** A course a live class can be for; isSelected is 1 when it is picked. */
@Parcelize
class LiveCourseModel(
        @SerializedName("id") var courseId: Int? = null,
        var name: String? = null,
        var subscribers: Int? = null,
        var isSelected: Int = 0
) : Parcelable
