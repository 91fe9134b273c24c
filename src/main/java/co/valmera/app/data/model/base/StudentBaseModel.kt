package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

open class StudentBaseModel {
    @SerializedName("studentId")
    var studentId: Int = -1

    @SerializedName("name")
    var name: String? = null

    /** What a list row shows for the student. */
    val itemName: String?
        get() = name
}
