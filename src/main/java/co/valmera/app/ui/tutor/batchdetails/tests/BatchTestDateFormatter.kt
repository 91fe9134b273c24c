/*
 * Turns nullable date strings into display text, parsing them with the pattern from the
 * date_format_Z_gmt resource; a null input gives null.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

import android.content.Context
import co.valmera.app.utils.DateUtils
import co.valmera.edut.R

object BatchTestDateFormatter {

fun formatDate(date: String?, context: Context): String? {
    return date?.let {
        DateUtils.convertDateFormat(it, context.getString(R.string.date_format_Z_gmt), "MMM dd, yyyy")
    }
}

/**
 * Output carries the time too, for example a month, day and year followed by hour, minute and
 * AM/PM marker.
 */
fun formatDateTime(date: String?, context: Context): String? {
    return date?.let {
        DateUtils.convertDateFormat(it, context.getString(R.string.date_format_Z_gmt), "MMM dd yyyy, hh:mm aa")
    }
}

/**
 * Same output pattern as formatDateTime, but converted through DateUtils.convertDateFormatUtc.
 */
fun formatDateTimeUtc(date: String?, context: Context): String? {
    return date?.let {
        DateUtils.convertDateFormatUtc(it, context.getString(R.string.date_format_Z_gmt), "MMM dd yyyy, hh:mm aa")
    }
}
}
