/*
 * A suggested tutor's name, mobile and image, each null when its key is missing.
 */
package co.valmera.app.data.model.videostore.overview.faculty

class RecommendedFacultyModel {
    val name: String? = null
    val mobile: String? = null
    val image: String? = null
}
