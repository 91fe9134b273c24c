/*
 * Builds a MaterialDatePicker limited to the range startDate to endDate that opens on selection.
 * All three values are epoch milliseconds, as the Material picker expects.
 */
package co.valmera.app.utils

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker

object DatePickerHelper {
    fun buildDatePicker(startDate: Long, endDate: Long, selection: Long): MaterialDatePicker<*> {
        val builder = MaterialDatePicker.Builder.datePicker()
        val constraintsBuilder = CalendarConstraints.Builder()
        constraintsBuilder.setStart(startDate)
        constraintsBuilder.setEnd(endDate)
        // The same bounds also go to CustomDateValidator.
        constraintsBuilder.setValidator(CustomDateValidator(startDate, endDate))
        builder.setCalendarConstraints(constraintsBuilder.build())
        builder.setTitleText("Pick a Date")
        builder.setSelection(selection)
        return builder.build()
    }
}
