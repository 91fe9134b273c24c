/*
 * Stateless helpers for times, dates, durations, phone numbers and two request bodies, all static
 * for Java callers. Each call builds its own SimpleDateFormat with an explicit locale, so no
 * formatter instance is shared between calls or threads. Time zones differ by method. convert,
 * convertDate and formatDate(String, ...) read input as GMT, getDateTimeFromUtcString reads UTC,
 * and most output uses the device zone. Parse failures never escape: each method falls back to
 * null, "", the input itself or Date(0). padZero, padTwoDigits and formatTwoDigits forward to
 * toTwoDigits, and getUploadJson to buildPayload.
 */
package co.valmera.app.utils

import java.util.TimeZone
import java.util.Locale
import java.util.Date
import java.text.SimpleDateFormat
import java.text.ParseException
import android.telephony.TelephonyManager
import android.content.Context
import com.google.gson.JsonObject

object DateUtils {

    /** "7" gives "07"; longer numbers are kept. */
    @JvmStatic
    fun toTwoDigits(number: String): String = number.padStart(2, '0')

    /**
     * Locale.US keeps digits and the AM/PM marker in English whatever the device language.
     */
    private fun timeFormat(pattern: String) = java.text.SimpleDateFormat(pattern, java.util.Locale.US)

    /** "09:05:00" gives "09:05 AM"; what doesn't parse is shown as it is. */
    @JvmStatic
    fun formatTime(time: String?): String {
        // A null time is parsed as "", which throws, so the result is null.
        val date = try { timeFormat("HH:mm:ss").parse(time ?: "") } catch (e: java.text.ParseException) { null }
        // "14:30:00" gives "02:30 PM"; "evening" fails to parse and is returned as it is.
        return if (date == null) time ?: "" else timeFormat("hh:mm a").format(date)
    }

    /** An "HH:mm:ss" time as a Date of the epoch's day (midnight when it doesn't parse). */
    @JvmStatic
    fun parseTime(time: String?): java.util.Date =
        try { timeFormat("HH:mm:ss").parse(time ?: "") ?: java.util.Date(0) } catch (e: java.text.ParseException) { java.util.Date(0) }

    @JvmStatic
    fun padZero(number: String): String = toTwoDigits(number)

    @JvmStatic
    fun padTwoDigits(number: String): String = toTwoDigits(number)

    /** An "HH:mm:ss" time moved by hours, kept within the day. */
    @JvmStatic
    fun offsetTime(time: String?, hours: Int): String {
        // The hour is clamped, not wrapped: "22:15:00" plus 3 gives 23, and "01:00:00" minus 2
        // gives 0. A missing or non-numeric hour counts as 0.
        val hour = ((time?.split(":")?.getOrNull(0)?.toIntOrNull() ?: 0) + hours).coerceIn(0, 23)
        // Everything after the first colon is kept, so "09:05:00" plus 1 gives "10:05:00". A null
        // time, or one with no colon, gets ":00:00".
        return toTwoDigits(hour.toString()) + (time?.substringAfter(":", "00:00")?.let { ":$it" } ?: ":00:00")
    }

    /** 0 is Sunday, 6 Saturday. */
    @JvmStatic
    fun getDayName(day: Int): String =
        AppConstants.DayText.values().getOrNull(day)?.dayString ?: ""

    private fun convert(date: String, from: String, to: String, outZone: java.util.TimeZone): String? {
        // The input is always read as GMT, whatever the device zone.
        val parser = java.text.SimpleDateFormat(from, java.util.Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("GMT") }
        // An unreadable date returns null before any output formatter is built.
        val parsed = try { parser.parse(date) } catch (e: java.text.ParseException) { null } ?: return null
        // Only the output zone varies: "10:00" read as HH:mm shows as "15:30" in a zone 5:30 ahead
        // of GMT.
        return java.text.SimpleDateFormat(to, java.util.Locale.US).apply { timeZone = outZone }.format(parsed)
    }

    /** A GMT date in the from pattern, shown in the device's time zone in the to pattern (null when it doesn't parse). */
    @JvmStatic
    fun convertDateFormat(date: String, from: String, to: String): String? = convert(date, from, to, java.util.TimeZone.getDefault())

    /** The same, shown in UTC. */
    @JvmStatic
    fun convertDateFormatUtc(date: String, from: String, to: String): String? = convert(date, from, to, java.util.TimeZone.getTimeZone("UTC"))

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
        // The offset is added before clamping: 5000 ms with an offset of -10000 ms gives 0 and
        // "00:00".
        val seconds = maxOf(0L, timeInMillis + offsetMillis) / 1000
        // Minutes wrap at 60 because hours are shown separately: 3723 s gives 62 min, which
        // becomes "02", and 3 s gives "03".
        val clock = toTwoDigits((seconds / 60 % 60).toString()) + ":" + toTwoDigits((seconds % 60).toString())
        // Below 3600 s there is no hour part, so the longest display is "59:59".
        return if (seconds >= 3600) "${seconds / 3600}:$clock" else clock
    }

    /** A duration in words: 3723000 ms gives "1 hr 2 min", 95000 ms "1 min 35 sec". */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        // Integer division drops the leftover milliseconds; a negative input gives a negative
        // seconds count, such as "-5 sec".
        val seconds = millis / 1000
        return when {
            // When hours are shown, the seconds are left out.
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

    @JvmStatic
    fun getUploadJson(fileType: String, count: Int, isPublic: Boolean): JsonObject = buildPayload(fileType, count, isPublic)

    /**
     * Whitespace-only text counts as empty.
     */
    @JvmStatic
    fun isTextNotEmpty(text: String?): Boolean = !text.isNullOrBlank()

    /** The dialling code of the device's country, e.g. "91" for India. */
    @JvmStatic
    fun getCountryZipCode(context: Context): String {
        // Uses the SIM's country, not the network's; with no telephony service or no SIM, country
        // is null.
        val country = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simCountryIso
        // "gb" is uppercased to "GB" and found in PhoneCodes. "fr" is not listed and gets the same
        // default as India.
        return if (country.isNullOrEmpty() || country.equals("in", true)) "91" else PhoneCodes[country.uppercase(Locale.ROOT)] ?: "91"
    }

    /**
     * Keys are uppercase ISO country codes, which is why the lookup uppercases the SIM value.
     */
    private val PhoneCodes = mapOf("US" to "1", "GB" to "44", "AE" to "971", "SG" to "65", "NP" to "977", "BD" to "880", "LK" to "94")

    /** The number's digits, after the prefix. */
    @JvmStatic
    fun getFormattedNumber(number: String, prefix: String): String = prefix + number.filter { it.isDigit() }

    /** date, written in fromFormat, rewritten in toFormat; null when it can't be read. */
    @JvmStatic
    fun convertDate(date: String, fromFormat: String, toFormat: String): String? = try {
        // Input is read as GMT, and the output formatter keeps the device zone.
        val input = SimpleDateFormat(fromFormat, Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("GMT") }
        // parse throws ParseException instead of returning null, so the !! always holds, and the
        // failure lands in the catch.
        SimpleDateFormat(toFormat, Locale.ENGLISH).format(input.parse(date)!!)
    } catch (e: ParseException) {
        null
    }

    /** The date in the given format; "" for no date. */
    @JvmStatic
    fun formatDate(date: Date?, format: String): String = if (date == null) "" else SimpleDateFormat(format, Locale.ENGLISH).format(date)

    /** Each word with its first letter in capitals and the rest in small letters: "EXAM DATE" gives "Exam Date". */
    @JvmStatic
    fun toTitleCase(text: String?): String =
        text?.split(" ")?.joinToString(" ") { it.lowercase(Locale.ROOT).replaceFirstChar { c -> c.titlecase(Locale.ROOT) } } ?: ""

    @JvmStatic
    fun isValidEmail(email: String?): Boolean = email != null && Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email.trim())

    /** A number from 0 to 100. */
    @JvmStatic
    fun isValidPercentage(value: String?): Boolean = value?.trim()?.toDoubleOrNull()?.let { it in 0.0..100.0 } ?: false
    /**
     * A date the server wrote in UTC (pattern from) as local time in pattern to; null or a date
     * that does not parse gives "".
     */
    @JvmStatic
    fun getDateTimeFromUtcString(date: String?, from: String, to: String): String {
        // Reads the input as UTC. Output uses the device locale, so month and day names follow the
        // device language, unlike the US-locale methods above.
        val parser = java.text.SimpleDateFormat(from, java.util.Locale.US)
        parser.timeZone = java.util.TimeZone.getTimeZone("UTC")
        val parsed = try {
            // A null date skips parsing, gives null and returns "".
            date?.let { parser.parse(it) }
        } catch (e: java.text.ParseException) {
            null
        } ?: return ""
        // No zone is set here, so the time is shown in the device zone.
        return java.text.SimpleDateFormat(to, java.util.Locale.getDefault()).format(parsed)
    }

    /** An ISO 8601 duration ("PT1H2M3S") as ShareUtils formats it. */
    @JvmStatic
    fun formatDuration(duration: String?): String = ShareUtils.getInstance().formatDuration(duration ?: "")

    /** Tag names joined with ", ". */
    @JvmStatic
    fun joinTags(tags: List<co.valmera.app.data.model.base.NameId>?): String = tags?.joinToString(", ") { it.name ?: "" } ?: ""

    /** The date in the pattern, or null when it doesn't parse. */
    @JvmStatic
    fun parseDate(date: String?, pattern: String): java.util.Date? =
        try { java.text.SimpleDateFormat(pattern, java.util.Locale.US).parse(date ?: "") } catch (e: java.text.ParseException) { null }

    @JvmStatic
    fun formatTwoDigits(number: String): String = toTwoDigits(number)

    /** The video id of a YouTube link (watch?v=, youtu.be/, embed/ or shorts/); the text itself when it holds none. */
    @JvmStatic
    fun extractVideoId(url: String): String =
        Regex("(?:v=|youtu\\.be/|embed/|shorts/)([A-Za-z0-9_-]{11})").find(url)?.groupValues?.get(1) ?: url

    /** A date read in one pattern and written in another (GMT); an unreadable date gives "". */
    @JvmStatic
    fun formatDate(date: String?, fromFormat: String, toFormat: String): String = try {
        val from = SimpleDateFormat(fromFormat, Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("GMT") }
        // A null date is parsed as "", which throws and gives "". A parsed date is written in the
        // device zone by formatDate(Date, String).
        formatDate(from.parse(date ?: ""), toFormat)
    } catch (e: ParseException) {
        ""
    }
}
