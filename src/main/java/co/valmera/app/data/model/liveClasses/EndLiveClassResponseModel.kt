/*
 * Models the response sent after a live class ends: its "data" object gives total duration and
 * connection count as text, an optional first-activity dialog and optional sharing-dialog data.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.util.customDialog.CustomDialogModel
import co.valmera.app.ui.common.appSharability.data.AppSharingData

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EndLiveClassResponseModel : BaseResponseModel() {

    @SerializedName("data")
    var data: EndLiveClassResponse? = null

    /**
     * A nested class needs no enclosing instance, and its val fields stay null unless Gson fills
     * them through reflection.
     */
    class EndLiveClassResponse {
        @SerializedName("totalDuration")
        @Expose
        val totalDuration: String? = null

        @SerializedName("totalConnection")
        @Expose
        val totalConnection: String? = null

        @Expose
        @SerializedName("showFirstActivityCard")
        val showFirstActivityCard: CustomDialogModel? = null

        @Expose
        @SerializedName("shareabilityData")
        val shareabilityDialog: AppSharingData? = null
    }
}
