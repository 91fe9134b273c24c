package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import com.google.gson.annotations.SerializedName

/**
 * The user of a student row; the query's mobile is read as number.
 */
class StudentInfo(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("mobile")
    val number: String? = null,

    @SerializedName("imageUrl")
    val imageUrl: String? = null
)
