/*
 * Gson fills data from the reply; list and count are both nullable, so a missing key reads as
 * null, not as an empty list or 0.
 */
package co.valmera.app.data.model.videostore.recommendCourse

/** One page of the students a course can be recommended to, and how many match in all. */
class RecommendUserResponseModel {
    val data: RecommendUserResponse? = null

    class RecommendUserResponse {
        val list: ArrayList<RecommendUser>? = null
        val count: Int? = null
    }
}
