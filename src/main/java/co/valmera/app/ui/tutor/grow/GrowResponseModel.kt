/*
 * Gson reads the reply's "data" array into posters, which stays null when the reply omits it.
 */
package co.valmera.app.ui.tutor.grow

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The marketing posters the org offers. */
class GrowResponseModel : BaseResponseModel() {
    @SerializedName("data")
    var posters: ArrayList<PosterItemModel>? = null
}
