package co.valmera.app.data.model.studentprofile

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** Who a profile belongs to: the header of the profile screen. type is the user role, isActive 1 or 0. */
@Parcelize
class MetaData(
        var userId: Int = 0,
        var studentId: Int = -1,
        var name: String? = null,
        var imageUrl: String? = null,
        var mobile: String? = null,
        var email: String? = null,
        var type: Int = -1,
        var isActive: Int = 1
) : Parcelable
