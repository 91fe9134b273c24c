/*
 * Carries the content of a shareable card: its texts, image details, a template, three optional
 * call-to-action emblems and event data. Gson fills it through the SerializedName keys, and it is
 * Parcelable. writeToParcel and CREATOR.createFromParcel form one wire format, in which fields go
 * out and come back in the same fixed order and each nested object is preceded by an int presence
 * flag. Nested objects delegate to their own writeToParcel and CREATOR, so a change to any of them
 * also changes this format.
 */
package co.valmera.app.ui.common.appSharability.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AppSharingData(
    @SerializedName("milestoneId") val milestoneId: String?,

    @SerializedName("imageUrl") val imageUrl: String?,

    @SerializedName("imageSize") val imageSize: String?,

    @SerializedName("footerTextColor") val footerTextColor: String?,

    @SerializedName("title") val title: String?,

    @SerializedName("subTitle") val subTitle: String?,

    @SerializedName("shareText") var shareText: String?,

    @SerializedName("templateType") val templateType: TemplateData?,

    @SerializedName("cta1") val firstEmblem: EmblemData?,

    @SerializedName("cta2") val secondEmblem: EmblemData?,

    @SerializedName("cta3") val thirdEmblem: EmblemData?,

    var cleverTapEventData: CleverTapEventData?

) : Parcelable {
    override fun describeContents() = 0

    /**
     * Replaces the generated data-class string so that the emblems show under their JSON keys cta1
     * to cta3; the share text is labelled sharingText, unlike its property and its key.
     */
    override fun toString(): String {
        return "AppSharingData(" +
                "milestoneId=$milestoneId, " +
                "imageUrl=$imageUrl, " +
                "imageSize=$imageSize, " +
                "footerTextColor=$footerTextColor, " +
                "title=$title, " +
                "subTitle=$subTitle, " +
                "sharingText=$shareText, " +
                "templateType=$templateType, " +
                "cta1=$firstEmblem, " +
                "cta2=$secondEmblem, " +
                "cta3=$thirdEmblem, " +
                "cleverTapEventData=$cleverTapEventData" +
                ")"
    }

    /**
     * Any field added, removed or reordered here must be changed the same way in createFromParcel,
     * or every later read picks up the wrong data.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(milestoneId)
        out.writeString(imageUrl)
        out.writeString(imageSize)
        out.writeString(footerTextColor)
        out.writeString(title)
        out.writeString(subTitle)
        out.writeString(shareText)
        // The flag lets a null nested object be skipped. For example, a null templateType writes
        // just 0, and the reader then builds no TemplateData and moves on to the first emblem's
        // flag.
        out.writeInt(if (templateType == null) 0 else 1)
        templateType?.writeToParcel(out, flags)
        out.writeInt(if (firstEmblem == null) 0 else 1)
        firstEmblem?.writeToParcel(out, flags)
        out.writeInt(if (secondEmblem == null) 0 else 1)
        secondEmblem?.writeToParcel(out, flags)
        out.writeInt(if (thirdEmblem == null) 0 else 1)
        thirdEmblem?.writeToParcel(out, flags)
        out.writeInt(if (cleverTapEventData == null) 0 else 1)
        cleverTapEventData?.writeToParcel(out, flags)
    }

    companion object {
        /**
         * Android looks up a static CREATOR field to rebuild the object; JvmField exposes this one
         * as such a field instead of as a companion property.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppSharingData> {
            override fun createFromParcel(parcel: Parcel): AppSharingData {
                return AppSharingData(
                    milestoneId = parcel.readString(),
                    imageUrl = parcel.readString(),
                    imageSize = parcel.readString(),
                    footerTextColor = parcel.readString(),
                    title = parcel.readString(),
                    subTitle = parcel.readString(),
                    shareText = parcel.readString(),
                    templateType = if (parcel.readInt() == 0) null else TemplateData.CREATOR.createFromParcel(
                        parcel
                    ),
                    firstEmblem = if (parcel.readInt() == 0) null else EmblemData.CREATOR.createFromParcel(
                        parcel
                    ),
                    secondEmblem = if (parcel.readInt() == 0) null else EmblemData.CREATOR.createFromParcel(
                        parcel
                    ),
                    thirdEmblem = if (parcel.readInt() == 0) null else EmblemData.CREATOR.createFromParcel(
                        parcel
                    ),
                    cleverTapEventData = if (parcel.readInt() == 0) null else CleverTapEventData.CREATOR.createFromParcel(
                        parcel
                    )
                )
            }

            override fun newArray(size: Int): Array<AppSharingData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
