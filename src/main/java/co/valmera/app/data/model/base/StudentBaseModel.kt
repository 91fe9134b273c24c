package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

class StudentBaseModel {
    @SerializedName("studentId")
    var studentId: Int = -1
    @SerializedName("name")
    var name: String? = null
}
