/*
 * One faculty's id, name and image, each null when its key is missing.
 */
package co.valmera.app.data.model.videostore.overview.faculty

class FacultiesInfoModel {
    val id: Int? = null
    val name: String? = null
    val image: String? = null
}
