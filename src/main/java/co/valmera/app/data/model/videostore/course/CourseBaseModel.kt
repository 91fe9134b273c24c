package co.valmera.app.data.model.videostore.course

import com.google.gson.annotations.SerializedName

/**
 * A course of the store's course list.
 */
class CourseBaseModel(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("name")
    val name: String? = null
)
