package co.valmera.app.data.model.videostore.course

import com.google.gson.annotations.SerializedName

/**
 * A course of the store's course list.
 */
class CourseBaseModel(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("name")
    val name: String? = null,

    val thumbnail: String? = null,
    val price: Float = 0f,
    val discount: Float = 0f,
    val isPurchased: Int = 0,
    val isOwn: Int? = null,
    val isReselling: Int? = null
)
