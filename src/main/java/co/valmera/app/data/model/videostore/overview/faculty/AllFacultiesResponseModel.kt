/*
 * Wraps AllFacultiesModel under key data; it is null when the reply has none.
 */
package co.valmera.app.data.model.videostore.overview.faculty

class AllFacultiesResponseModel {
    val data: AllFacultiesModel? = null
}
