/*
 * Extends the base response. data is lateinit, so reading it throws when the response had no
 * "data", while the package list defaults to empty.
 */
package co.valmera.app.data.model.util

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/**
 * Apps that must not run beside the player (/v2/blockedPackages).
 */
class BlockedPackagesResponseModel : BaseResponseModel() {

    @SerializedName("data")
    lateinit var data: BlockedPackages

    class BlockedPackages {
        @SerializedName("blockedPackages")
        var blockedPackages: ArrayList<String> = ArrayList()
    }
}
