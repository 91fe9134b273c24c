package co.valmera.app.data.model.signups

import com.google.gson.annotations.SerializedName

/** A country the sign-up offers: its name, code and dialling extension. */
class CountryResponse {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("code")
    var code: String? = null

    @SerializedName("countryExt")
    var countryExt: String? = null
}
