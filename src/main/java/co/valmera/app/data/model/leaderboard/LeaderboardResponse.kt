/*
 * Models a leaderboard response whose "data" object carries batch name-id pairs, the leaderboard
 * entries under "stats" and sharing-dialog data; each is nullable and stays null when its key is
 * absent.
 */
package co.valmera.app.data.model.leaderboard

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.appSharability.data.AppSharingData

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class LeaderboardResponse : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var stats: Stats? = null


    /**
     * Declared inner, so each Stats instance is tied to an enclosing LeaderboardResponse.
     */
    inner class Stats {
        @Expose
        @SerializedName("batches")
        var batches: ArrayList<NameId>? = null

        @Expose
        @SerializedName("stats")
        var leaderboardList: ArrayList<Leaderboard>? = null

        @Expose
        @SerializedName("shareabilityData")
        var sharingDialogData: AppSharingData? = null
    }
}
