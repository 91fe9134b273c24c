/*
 * Both fields stay null when the response omits them; subclasses add their own data field beside
 * them.
 */
package co.valmera.app.data.model.base

/**
 * Common part of the server's responses; the response models extend it.
 */
open class BaseResponseModel {
    /** What the server says of the call, and its status ("success" when it went through). */
    @com.google.gson.annotations.SerializedName("message")
    var message: String? = null

    @com.google.gson.annotations.SerializedName("status")
    var status: String? = null
}
