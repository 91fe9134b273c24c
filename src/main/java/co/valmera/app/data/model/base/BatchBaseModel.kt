/*
 * Parcels itself as one JSON string: writeToParcel writes Gson's JSON of every field, and CREATOR,
 * a GsonCreator, parses it back. A new @SerializedName field therefore travels without any new
 * parcel code.
 */
package co.valmera.app.data.model.base

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * A batch: its code, name, ids and subject.
 */
class BatchBaseModel : Parcelable {
    @SerializedName("batchId")
    var batchId: Int = 0
    @SerializedName("batchCode")
    var batchCode: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("courseId")
    var courseId: Int = 0
    @SerializedName("subjectId")
    var subjectId: Int = 0
    @SerializedName("subjectName")
    var subjectName: String? = null
    @SerializedName("ownerId")
    var ownerId: Int = 0

    /**
     * flags is ignored; because the whole object is one string, write and read order can never
     * drift apart.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = GsonCreator(BatchBaseModel::class.java)
    }
}
