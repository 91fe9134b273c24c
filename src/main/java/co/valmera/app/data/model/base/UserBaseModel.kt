package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

class UserBaseModel {
    @SerializedName("id")
    var id: Int = -1

    @SerializedName("name")
    var name: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("mobile")
    var mobile: String? = null

    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @SerializedName("dob")
    var dob: String? = null

    @SerializedName("bio")
    var bio: String? = null

    @SerializedName("type")
    var type: Int = -1
}
