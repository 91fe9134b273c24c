/*
 * Builds a single-choice ListView of countries inside a bottom sheet dialog. The caller must call
 * prepare before showing the sheet, since that is where the content is set.
 */
package co.valmera.app.ui.common.signup.bottomsheet

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.data.model.signups.CountryResponse
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The countries a new user may register from, as a list in a bottom sheet; the selected one is
 * checked, and a tap hands the country to the listener and closes the sheet.
 */
class CountrySelectionBottomSheet(
    context: Context,
    private val selected: CountryResponse,
    private val countries: ArrayList<CountryResponse>,
    private val listener: OnCountrySelectedListener,
) : BottomSheetDialog(context) {

    interface OnCountrySelectedListener {
        fun onCountrySelected(countryResponse: CountryResponse)
    }

    fun prepare() {
        val list = ListView(context)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        // A missing flag becomes empty and trim drops the leading space, so no flag, name India
        // and ISO IN give "India (IN)".
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice,
            countries.map { "${it.countryFlag ?: ""} ${it.countryname} (${it.countryISO})".trim() })
        val index = countries.indexOfFirst { it.courtryCode == selected.courtryCode }
        // Countries are matched by courtryCode; with no match, nothing is checked.
        if (index >= 0) list.setItemChecked(index, true)
        list.setOnItemClickListener { _, _, position, _ ->
            listener.onCountrySelected(countries[position])
            dismiss()
        }
        setContentView(list)
    }
}
