/*
 * Adds the tutor's nullable grade bands, read from the grades key, to the base response.
 */
package co.valmera.app.data.model.gradingSetting

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

class GradeResponse : BaseResponseModel() {
    @SerializedName("grades")
    var grades: GradingSetting? = null
}
