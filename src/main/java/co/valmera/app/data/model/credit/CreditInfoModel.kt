/*
 * Wraps three Long amounts in a nullable CreditInfo, and the annotations name the same keys as the
 * properties.
 */
package co.valmera.app.data.model.credit

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The institute's EzCredit account: the credit it may extend to students and what is used. */
class CreditInfoModel : BaseResponseModel() {

    @SerializedName("data")
    var data: CreditInfo? = null

    /**
     * Each amount defaults to 0 when its key is absent. The available credit is read from the
     * server, not computed from the other two.
     */
    class CreditInfo {
        @SerializedName("creditLimit")
        var creditLimit: Long = 0

        @SerializedName("usedCredit")
        var usedCredit: Long = 0

        @SerializedName("availableCredit")
        var availableCredit: Long = 0
    }
}
