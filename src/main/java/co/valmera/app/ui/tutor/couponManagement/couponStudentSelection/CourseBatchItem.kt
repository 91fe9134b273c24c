package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import com.google.gson.annotations.SerializedName

/**
 * A batch or course of a student row, by name.
 */
class CourseBatchItem(
    @SerializedName("name")
    val name: String = ""
)
