/*
 * Wraps android.app.TimePickerDialog in a DialogFragment. setTime stores the starting hour, minute
 * and clock format in fields, and onCreateDialog builds the platform dialog from those fields when
 * the fragment is shown, so setTime must be called before showing. The picked time goes to the
 * listener set with setOnTimeSetListener or setListener, which are the same setter.
 */
package co.valmera.app.ui.common.utils

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** The platform time picker, preset with setTime. */
class TimePickerDialog : DialogFragment() {

    private var hour = 0
    private var minute = 0
    private var is24Hour = false
    /**
     * When this is null the safe call in onCreateDialog skips it, and the picked time goes
     * nowhere.
     */
    private var onTimeSet: ((hourOfDay: Int, minute: Int) -> Unit)? = null

    fun setTime(hour: Int, minute: Int, is24Hour: Boolean) {
        this.hour = hour
        this.minute = minute
        this.is24Hour = is24Hour
    }

    fun setOnTimeSetListener(listener: (hourOfDay: Int, minute: Int) -> Unit) {
        onTimeSet = listener
    }

    fun setListener(listener: (hourOfDay: Int, minute: Int) -> Unit) = setOnTimeSetListener(listener)

    /**
     * hour is read as 0–23 whatever is24Hour says; the format only changes how the platform
     * displays it, and the callback's h is 0–23 too.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        android.app.TimePickerDialog(requireContext(), { _, h, m -> onTimeSet?.invoke(h, m) }, hour, minute, is24Hour)

    companion object {
        const val TAG = "TimePickerDialog"
    }
}
