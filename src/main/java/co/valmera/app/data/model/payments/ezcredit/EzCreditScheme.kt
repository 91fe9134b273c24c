/*
 * Maps one EMI scheme, with its bounds and counts held as Ints that default to 0, while
 * processingFee and subventionCharges stay strings as sent.
 */
package co.valmera.app.data.model.payments.ezcredit

import com.google.gson.annotations.SerializedName

/** One EMI scheme: for a fee between minPrice and maxPrice, paid in totalEMI instalments. */
class EzCreditScheme {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("scheme")
    var scheme: String? = null

    /** In months. */
    @SerializedName("effectiveTenure")
    var effectiveTenure: Int = 0

    @SerializedName("minPrice")
    var minPrice: Int = 0

    @SerializedName("maxPrice")
    var maxPrice: Int = 0

    @SerializedName("totalEMI")
    var totalEMI: Int = 0

    @SerializedName("downpayment")
    var downpayment: Int = 0

    /**
     * Kept as text, so any unit or percent sign in it is left for the caller to read.
     */
    @SerializedName("processingFee")
    var processingFee: String? = null

    @SerializedName("subventionCharges")
    var subventionCharges: String? = null
}
