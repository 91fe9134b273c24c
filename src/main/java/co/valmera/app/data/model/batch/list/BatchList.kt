package co.valmera.app.data.model.batch.list

import com.google.gson.annotations.SerializedName

/** A batch of the tutor's list. */
class BatchList {
    @SerializedName("batchCode")
    var batchCode: String? = null
}
