package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

/** A batch as the batch screens hand it on. */
class BatchBaseModel {
    @SerializedName("batchCode")
    var batchCode: String? = null

    @SerializedName("ownerId")
    var ownerId: Int = 0
}
