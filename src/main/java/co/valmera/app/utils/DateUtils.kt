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

    /**
     * A date the server wrote in UTC (pattern from) as local time in pattern to; null or a date
     * that does not parse gives "".
     */
    @JvmStatic
    fun getDateTimeFromUtcString(date: String?, from: String, to: String): String {
        val parser = java.text.SimpleDateFormat(from, java.util.Locale.US)
        parser.timeZone = java.util.TimeZone.getTimeZone("UTC")
        val parsed = try {
            date?.let { parser.parse(it) }
        } catch (e: java.text.ParseException) {
            null
        } ?: return ""
        return java.text.SimpleDateFormat(to, java.util.Locale.getDefault()).format(parsed)
    }

    /** A date in the given pattern, or "" for none. */
    @JvmStatic
    fun formatDate(date: java.util.Date?, pattern: String): String =
        if (date == null) "" else java.text.SimpleDateFormat(pattern, java.util.Locale.ENGLISH).format(date)

    /** 5400000 ms gives "1 Hr :30 Min". */
    @JvmStatic
    fun formatDuration(millis: Long): String = "${millis / 3_600_000} Hr :${millis / 60_000 % 60} Min"

    /** Neither null nor "". */
    @JvmStatic
    fun isTextNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}
