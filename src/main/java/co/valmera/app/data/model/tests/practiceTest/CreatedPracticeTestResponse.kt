/*
 * Gson fills these from top-level keys. cmsUrl stays null when not sent, and cmsWidth and
 * cmsHeight default to 0 when absent.
 */
package co.valmera.app.data.model.tests.practiceTest

import co.valmera.app.data.model.base.TestBaseModel
import com.google.gson.annotations.SerializedName

/** The practice test the server created; cmsUrl, when given, is the page where its questions are set. */
class CreatedPracticeTestResponse {
    @SerializedName("data")
    var data: TestBaseModel? = null
    @SerializedName("cmsUrl")
    var cmsUrl: String? = null
    @SerializedName("cmsWidth")
    var cmsWidth: Int = 0
    @SerializedName("cmsHeight")
    var cmsHeight: Int = 0
}
