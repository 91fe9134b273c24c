/*
 * Unwraps the list of schemes from the data object; emiSchemes and schemes may each be null when
 * the answer omits them.
 */
package co.valmera.app.data.model.payments.ezcredit

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The EMI schemes EzCredit offers the institute's students. */
class EzCreditSchemesResponse : BaseResponseModel() {

    @SerializedName("data")
    var emiSchemes: EmiSchemes? = null

    class EmiSchemes {
        @SerializedName("schemes")
        var schemes: ArrayList<EzCreditScheme>? = null
    }
}
