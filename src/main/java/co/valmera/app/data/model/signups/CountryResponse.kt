package co.valmera.app.data.model.signups

import com.google.gson.annotations.SerializedName

/** A country a new user may register from: its name, flag, dialling code ("+91") and ISO code ("IN"). */
class CountryResponse {
    @SerializedName("countryname")
    var countryname: String? = null

    @SerializedName("countryFlag")
    var countryFlag: String? = null

    @SerializedName("countryISO")
    var countryISO: String? = null

    @SerializedName("courtryCode")
    var courtryCode: String? = null
}
