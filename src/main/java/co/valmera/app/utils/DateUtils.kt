package co.valmera.app.utils

import com.google.gson.JsonObject

object DateUtils {

    /** "7" gives "07"; longer numbers are kept. */
    @JvmStatic
    fun toTwoDigits(number: String): String = number.padStart(2, '0')

    /** The body of a signed-URL request: count URLs for files of fileType, public or private. */
    @JvmStatic
    fun buildPayload(fileType: String, count: Int, isPublic: Boolean): JsonObject {
        val payload = JsonObject()
        payload.addProperty("fileType", fileType)
        payload.addProperty("count", count)
        payload.addProperty("isPublic", isPublic)
        return payload
    }
}
