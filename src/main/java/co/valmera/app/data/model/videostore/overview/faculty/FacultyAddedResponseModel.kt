/*
 * Only the reply's message is read; Gson ignores any other keys.
 */
package co.valmera.app.data.model.videostore.overview.faculty

class FacultyAddedResponseModel {
    val message: String? = null
}
