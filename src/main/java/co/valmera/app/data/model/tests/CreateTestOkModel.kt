/*
 * Gson fills data and sharingData from top-level keys; sharingData sits beside "data" rather than
 * inside it. Both are null when absent.
 */
package co.valmera.app.data.model.tests

import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.annotations.SerializedName

/** The test the server created, with what it offers to share about it (may be absent). */
class CreateTestOkModel {
    @SerializedName("data")
    var data: TestBaseModel? = null
    @SerializedName("sharingData")
    var sharingData: AppSharingData? = null
}
