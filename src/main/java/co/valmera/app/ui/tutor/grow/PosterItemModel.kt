/*
 * Holds one poster template's data as parsed from JSON by Gson and carries it between components
 * as a Parcelable. SerializedName maps keys such as tip_1 and app_icon onto the camel-case
 * properties. The secondary constructor and writeToParcel must list all thirteen fields in the
 * same order and with the same types, because a Parcel is read back strictly in sequence. Any
 * mismatch shifts every value read after it.
 */
package co.valmera.app.ui.tutor.grow

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PosterItemModel(
    @SerializedName("bgImage")
    val bgImage: String?,
    @SerializedName("templateImage")
    val templateImage: String?,
    @SerializedName("heading")
    var heading: String?,
    @SerializedName("id")
    val id: Int,
    @SerializedName("title1")
    var title1: String?,
    @SerializedName("title2")
    var title2: String?,
    @SerializedName("title3")
    var title3: String?,
    @SerializedName("app_icon")
    var appIcon: String?,
    @SerializedName("tip_1")
    var tip1: String?,
    @SerializedName("tip_2")
    var tip2: String?,
    @SerializedName("tip_3")
    var tip3: String?,
    @SerializedName("tip_4")
    var tip4: String?,
    @SerializedName("type")
    var type: String?
) : Parcelable {

    // Reads the fields in the order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bgImage)
        parcel.writeString(templateImage)
        parcel.writeString(heading)
        // id is the only int and is written fourth, between heading and title1; the reader calls
        // readInt at that same position.
        parcel.writeInt(id)
        parcel.writeString(title1)
        parcel.writeString(title2)
        parcel.writeString(title3)
        parcel.writeString(appIcon)
        parcel.writeString(tip1)
        parcel.writeString(tip2)
        parcel.writeString(tip3)
        parcel.writeString(tip4)
        parcel.writeString(type)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that the Android
     * framework looks up when it rebuilds the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PosterItemModel> {
        override fun createFromParcel(parcel: Parcel): PosterItemModel {
            return PosterItemModel(parcel)
        }

        /**
         * Slots start out null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<PosterItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
