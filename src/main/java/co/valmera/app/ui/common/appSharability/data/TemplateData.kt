/*
 * Describes a share-card template: images, type, up to six titles, a score text, colours and app
 * branding. Gson reads it from its JSON keys, and it is parcelled as fifteen nullable strings.
 * Body properties add video details and alias names for the app icon and name. The aliases read
 * and write the constructor properties, while the video fields live only in memory.
 */
package co.valmera.app.ui.common.appSharability.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TemplateData(
    @SerializedName("template_Id") val templateId: String?,

    @SerializedName("bgImage") val bgImage: String?,

    @SerializedName("frontImage") val frontImage: String?,

    @SerializedName("type") val type: String?,

    @SerializedName("title1") var title1: String?,

    @SerializedName("title2") var title2: String?,

    @SerializedName("title3") var title3: String?,

    @SerializedName("title4") var title4: String?,

    @SerializedName("title5") var title5: String?,

    @SerializedName("title6") var title6: String?,

    @SerializedName("maxMarks") var maxMarks: String?,

    @SerializedName("titleColor") val titleColor: String?,

    @SerializedName("appName") var appName: String?,

    @SerializedName("footerSubtitle") val footerSubtitle: String?,

    @SerializedName("appIcon") var appIcon: String?
) : Parcelable {
    /** A shared video's name and key (the card names it; the share text links it). */
    var videoName: String? = null
    /**
     * Neither video property is written to the parcel, so both are null after a round trip.
     * Because they are declared outside the constructor, they are also left out of equals,
     * hashCode, copy and toString.
     */
    var videoKey: String? = null

    /** The app's icon and name under the names the resources screen gives them. */
    var appIconUrl: String?
        get() = appIcon
        set(value) {
            appIcon = value
        }
    /**
     * Neither alias has a backing field, so setting orgName changes appName, which is the value
     * that gets parcelled and compared.
     */
    var orgName: String?
        get() = appName
        set(value) {
            appName = value
        }

    override fun describeContents() = 0

    /**
     * The order is the format: createFromParcel must read the same fifteen fields in this
     * sequence.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(templateId)
        out.writeString(bgImage)
        out.writeString(frontImage)
        out.writeString(type)
        out.writeString(title1)
        out.writeString(title2)
        out.writeString(title3)
        out.writeString(title4)
        out.writeString(title5)
        out.writeString(title6)
        out.writeString(maxMarks)
        out.writeString(titleColor)
        out.writeString(appName)
        out.writeString(footerSubtitle)
        out.writeString(appIcon)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TemplateData> {
            // The constructor arguments are named, but each readString still takes the next
            // string, so the argument order below has to match writeToParcel.
            override fun createFromParcel(parcel: Parcel): TemplateData {
                return TemplateData(
                    templateId = parcel.readString(),
                    bgImage = parcel.readString(),
                    frontImage = parcel.readString(),
                    type = parcel.readString(),
                    title1 = parcel.readString(),
                    title2 = parcel.readString(),
                    title3 = parcel.readString(),
                    title4 = parcel.readString(),
                    title5 = parcel.readString(),
                    title6 = parcel.readString(),
                    maxMarks = parcel.readString(),
                    titleColor = parcel.readString(),
                    appName = parcel.readString(),
                    footerSubtitle = parcel.readString(),
                    appIcon = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<TemplateData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
