/*
 * Wraps the platform DatePickerDialog in a fragment. The setters store the starting date, the
 * bounds, the title and the listener. onCreateDialog reads them once when the dialog is built, so
 * they must be set before it is shown.
 */
package co.valmera.app.ui.common.utils

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/** The platform date picker, preset with setDate and bounded by setMinDate / setMaxDate. */
class DatePickerDialogFragment : DialogFragment() {

    var title: String? = null
    /**
     * Starts at the current date and time, so a picker with no date set opens on today.
     */
    private val calendar = Calendar.getInstance()
    private var minDate: Long? = null
    private var maxDate: Long? = null
    private var onDateSet: ((year: Int, month: Int, dayOfMonth: Int) -> Unit)? = null

    /**
     * The month is zero-based, as in Calendar: 0 is January.
     */
    fun setDate(year: Int, month: Int, dayOfMonth: Int) = calendar.set(year, month, dayOfMonth)

    fun setMinDate(millis: Long) {
        minDate = millis
    }

    fun setMaxDate(millis: Long) {
        maxDate = millis
    }

    fun setOnDateSetListener(listener: (year: Int, month: Int, dayOfMonth: Int) -> Unit) {
        onDateSet = listener
    }

    fun setListener(listener: (year: Int, month: Int, dayOfMonth: Int) -> Unit) = setOnDateSetListener(listener)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no listener set, a picked date is dropped.
        val dialog = DatePickerDialog(requireContext(), { _, year, month, day -> onDateSet?.invoke(year, month, day) },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        minDate?.let { dialog.datePicker.minDate = it }
        maxDate?.let { dialog.datePicker.maxDate = it }
        title?.let { dialog.setTitle(it) }
        return dialog
    }

    companion object {
        const val TAG = "DatePickerDialogFragment"
    }
}
