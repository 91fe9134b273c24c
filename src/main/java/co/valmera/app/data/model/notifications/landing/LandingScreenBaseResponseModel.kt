/*
 * Adds the landing pages payload under data to the common response fields; it is null when the
 * answer carries none.
 */
package co.valmera.app.data.model.notifications.landing

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/**
 * The screens a notification can open (/v2/notifications/landingPages).
 */
class LandingScreenBaseResponseModel : BaseResponseModel() {

    @SerializedName("data")
    var data: LandingScreenResponseModel? = null
}
