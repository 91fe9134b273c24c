/*
 * Lists the landing pages with a count of notifications sent; both stay null when their keys are
 * missing.
 */
package co.valmera.app.data.model.notifications.landing

import com.google.gson.annotations.SerializedName

class LandingScreenResponseModel {

    @SerializedName("landingPages")
    var landingPages: ArrayList<LandingScreenModel>? = null

    /** How many notifications the user has sent so far. */
    @SerializedName("totalNotificationsSent")
    var totalNotificationsSent: Int? = null
}
