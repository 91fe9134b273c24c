/*
 * Describes one call-to-action emblem, with its icon, title and three colours. Gson reads it from
 * its JSON keys, and it is parcelled as five nullable strings.
 */
package co.valmera.app.ui.common.appSharability.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EmblemData(
    @SerializedName("icon") val icon: String?,

    @SerializedName("title") val title: String?,

    @SerializedName("textColor") val textColor: String?,

    @SerializedName("bgColor") val bgColor: String?,

    @SerializedName("borderColor") val borderColor: String?

) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes five strings in a fixed order. AppSharingData calls this after its own presence flag,
     * so this order is part of that format too.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(icon)
        out.writeString(title)
        out.writeString(textColor)
        out.writeString(bgColor)
        out.writeString(borderColor)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EmblemData> {
            // Reads the five strings back in the order they were written; swapping two lines here
            // would silently swap their values.
            override fun createFromParcel(parcel: Parcel): EmblemData {
                return EmblemData(
                    icon = parcel.readString(),
                    title = parcel.readString(),
                    textColor = parcel.readString(),
                    bgColor = parcel.readString(),
                    borderColor = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<EmblemData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
