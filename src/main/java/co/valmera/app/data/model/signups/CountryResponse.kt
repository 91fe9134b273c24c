package co.valmera.app.data.model.signups

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A country a new user may register from: its name, flag, dialling code ("+91") and ISO code ("IN").
 * A letter's header row has no country: its ISO code is empty, so a search by code passes it by.
 */
@Parcelize
class CountryResponse(
    @SerializedName("countryname")
    var countryname: String? = null,

    @SerializedName("countryFlag")
    var countryFlag: String? = null,

    @SerializedName("countryISO")
    var countryISO: String? = null,

    @SerializedName("courtryCode")
    var courtryCode: String? = "",

    /** A list row that only heads the countries of one first letter. */
    var header: Boolean = false,
) : Parcelable
