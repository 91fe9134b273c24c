/*
 * The response carries either server errors or a map from section title to courses, and both are
 * nullable vals that Gson sets by reflection.
 */
package co.valmera.app.data.model.bundlerecommendation

import co.valmera.app.data.model.videostore.overview.CourseCouponsModel

/** The courses recommended with a course, by section title, or the server's errors. */
class BaseBundleModel {
    val errors: ArrayList<CourseCouponsModel.Error>? = null
    /**
     * A LinkedHashMap keeps the sections in the order the JSON lists them.
     */
    val data: LinkedHashMap<String, ArrayList<BundleCourse>>? = null

    class BundleCourse {
        val id: Int = 0
        val name: String? = null
        val description: String? = null
        val thumbnail: String? = null
        val price: Float = 0f
    }
}
