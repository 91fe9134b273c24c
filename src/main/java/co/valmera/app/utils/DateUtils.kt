package co.valmera.app.utils

import com.google.gson.JsonObject

object DateUtils {

    /** "7" gives "07"; longer numbers are kept. */
    @JvmStatic
    fun toTwoDigits(number: String): String = number.padStart(2, '0')

    /** Now, in UTC, in the given SimpleDateFormat pattern. */
    @JvmStatic
    fun getCurrentTimeInUtc(format: String): String =
            java.text.SimpleDateFormat(format, java.util.Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date())

    /** Now, in the device's time zone, in the given SimpleDateFormat pattern. */
    @JvmStatic
    fun getCurrentTimeStamp(format: String): String = java.text.SimpleDateFormat(format, java.util.Locale.US).format(java.util.Date())

    /** A player's time: 75000 ms gives "01:15", 3723000 ms "1:02:03"; below 0 counts as 0. */
    @JvmStatic
    fun toPlayerFormat(timeInMillis: Long, offsetMillis: Long): String {
        val seconds = maxOf(0L, timeInMillis + offsetMillis) / 1000
        val clock = toTwoDigits((seconds / 60 % 60).toString()) + ":" + toTwoDigits((seconds % 60).toString())
        return if (seconds >= 3600) "${seconds / 3600}:$clock" else clock
    }

    /** A duration in words: 3723000 ms gives "1 hr 2 min", 95000 ms "1 min 35 sec". */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        val seconds = millis / 1000
        return when {
            seconds >= 3600 -> "${seconds / 3600} hr ${seconds / 60 % 60} min"
            seconds >= 60 -> "${seconds / 60} min ${seconds % 60} sec"
            else -> "$seconds sec"
        }
    }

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
}
