/*
 * Wraps optional sharing-dialog data from a session-end response and makes it Parcelable by hand,
 * writing a presence marker before the nested data.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.ui.common.appSharability.data.AppSharingData

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SessionEndResponseData(
    @Expose
    @SerializedName("shareabilityData")
    val shareabilityDialog: AppSharingData?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0 or 1 marks whether dialog data follows, and createFromParcel reads this int
        // first, so both methods must keep the same order.
        if (shareabilityDialog == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            shareabilityDialog.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SessionEndResponseData> = object : Parcelable.Creator<SessionEndResponseData> {
            override fun createFromParcel(parcel: Parcel): SessionEndResponseData {
                // Reads the marker, then lets AppSharingData.CREATOR read the remaining bytes only
                // when the marker is not 0.
                return SessionEndResponseData(
                    if (parcel.readInt() == 0) null else AppSharingData.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<SessionEndResponseData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
