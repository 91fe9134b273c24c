package co.valmera.app.data.model.base

/**
 * Common part of the server's responses; the response models extend it.
 */
open class BaseResponseModel {
    /** The server's note on the call (e.g. "Course recommended"). */
    var message: String? = null
}
