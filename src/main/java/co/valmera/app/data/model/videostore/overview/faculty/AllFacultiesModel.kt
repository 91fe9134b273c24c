/*
 * Gson maps the faculties reply here: faculties gives a heading text and the list of
 * FacultiesInfoModel, facultyPermission gives the permission texts, and recommendedFaculties gives
 * the suggested tutors.
 */
package co.valmera.app.data.model.videostore.overview.faculty

import com.google.gson.annotations.SerializedName

/** One page of a course's faculties, with the permissions note and the recommended tutors. */
class AllFacultiesModel {
    @SerializedName("faculties")
    val facultiesModel: FacultiesModel? = null

    @SerializedName("facultyPermission")
    val facultyPermissionModel: FacultyPermissionModel? = null

    @SerializedName("recommendedFaculties")
    val recommendedFacultiesList: ArrayList<RecommendedFacultyModel>? = null

    class FacultiesModel {
        val text: String? = null

        @SerializedName("list")
        val facultiesInfoList: ArrayList<FacultiesInfoModel>? = null
    }
}
